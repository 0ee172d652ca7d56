/*
 * Shows the message for the ErrorFlag passed in the "error.flag" extra, and offers a retry button
 * that starts ExamOnboarding2Activity again and closes this screen.
 */
package com.duolingo.testcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Tells the user that the exam cannot go on and offers to start the onboarding again.
 */
public class ExamErrorActivity extends Activity implements View.OnClickListener {

    /**
     * Each flag carries the string resource shown for it.
     */
    public enum ErrorFlag {
        CAMERA(R.string.exam_error_camera),
        PAYMENT(R.string.exam_error_payment),
        EXAM(R.string.exam_error);

        final int messageResId;

        ErrorFlag(int messageResId) {
            this.messageResId = messageResId;
        }
    }

    public static Intent newIntent(Context context, ErrorFlag errorFlag) {
        // The enum travels as a Serializable extra under the same key that onCreate reads.
        return new Intent(context, ExamErrorActivity.class).putExtra("error.flag", errorFlag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_error);

        // There is no default, so this activity must be started through newIntent: without the
        // extra, errorFlag is null and the next line throws.
        ErrorFlag errorFlag = (ErrorFlag) getIntent().getSerializableExtra("error.flag");
        ((TextView) findViewById(R.id.exam_error_message)).setText(errorFlag.messageResId);
        findViewById(R.id.exam_error_retry_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, ExamOnboarding2Activity.class));
        finish();
    }
}
