/*
 * Picks the first screen from whether UserManager returns a stored user, starts that screen, and
 * finishes itself.
 */
package com.duolingo.testcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duolingo.testcenter.managers.UserManager;

/**
 * The launcher: a signed-in user goes on to the exam's onboarding, anyone else to the login.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = new UserManager(this).getUser() != null;
        startActivity(new Intent(this, signedIn ? ExamOnboarding2Activity.class : LoginActivity.class));
        // Finishing removes this screen from the back stack, so Back from the next screen leaves
        // the app instead of returning here.
        finish();
    }
}
