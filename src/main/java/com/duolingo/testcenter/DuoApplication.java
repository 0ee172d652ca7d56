package com.duolingo.testcenter;

import android.app.Application;

/**
 * The manifest's application; getInstance() is the running one.
 */
public class DuoApplication extends Application {
    private static DuoApplication instance;

    public static DuoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
