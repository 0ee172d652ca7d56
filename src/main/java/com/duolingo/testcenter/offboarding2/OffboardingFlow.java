package com.duolingo.testcenter.offboarding2;

import android.app.Activity;

/**
 * The screens after the exam. Placeholder that the offboarding issue replaces: the exam only
 * needs it declared, to open it when it ends.
 */
public class OffboardingFlow extends Activity {
}
