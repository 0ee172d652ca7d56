package com.duolingo.testcenter;

import android.support.v4.app.FragmentActivity;

/**
 * The exam's onboarding; its screens come with the onboarding issue.
 */
public class ExamOnboarding2Activity extends FragmentActivity {
}
