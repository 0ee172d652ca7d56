// Stand-in: the crash-report service. It keeps the messages and exceptions it is given (no report
// leaves the device) and logs them.
package com.crashlytics.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Crashlytics {
    private static final String TAG = "CrashReports";
    public static final List<String> LOGGED = new CopyOnWriteArrayList<>();
    public static final List<Throwable> EXCEPTIONS = new CopyOnWriteArrayList<>();

    private Crashlytics() {
    }

    /** Adds a line to the log sent with the next report. */
    public static void log(String message) {
        LOGGED.add(message);
        Log.i(TAG, message);
    }

    /** Records a caught exception. */
    public static void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
        Log.w(TAG, "Exception recorded", throwable);
    }
}
