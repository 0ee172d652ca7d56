/*
 * Puts a LocalCrashDumper in front of whatever default uncaught-exception handler was already set,
 * so that handler still runs after the dump.
 */
package com.duolingo.testcenter.analytics;

import android.content.Context;

public class CrashDumper {
    public static void install(final Context context) {
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler dumper = new LocalCrashDumper(context, previousHandler);
        Thread.setDefaultUncaughtExceptionHandler(dumper);
    }
}
