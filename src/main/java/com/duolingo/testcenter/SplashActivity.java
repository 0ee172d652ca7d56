package com.duolingo.testcenter;

import android.app.Activity;

/**
 * The launcher screen (the target of notifications).
 */
public class SplashActivity extends Activity {
}
