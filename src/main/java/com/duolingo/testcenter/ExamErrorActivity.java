package com.duolingo.testcenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The error screen. Smallest version for the exam; the onboarding issue writes the full one.
 */
public class ExamErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.exam_error);
        setContentView(message);
    }
}
