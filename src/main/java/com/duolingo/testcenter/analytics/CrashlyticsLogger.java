/*
 * Routes Timber log calls into the Crashlytics log, prefixing each message with a one-letter level
 * and formatting it in the US locale. The throwable overloads log the message first and then
 * report the throwable separately through Crashlytics.logException. The v and d calls share the
 * same private log helper as the other levels.
 */
package com.duolingo.testcenter.analytics;

import com.crashlytics.android.Crashlytics;
import java.util.Locale;
import timber.log.Timber;

public class CrashlyticsLogger extends Timber.HollowTree {

    @Override
    public void v(final String format, final Object... args) {
        log("V", format, args);
    }

    @Override
    public void d(final String format, final Object... args) {
        log("D", format, args);
    }

    /**
     * Each throwable overload logs at its own level, then passes the throwable on separately.
     */
    @Override
    public void d(final Throwable throwable, final String format, final Object... args) {
        d(format, args);
        Crashlytics.logException(throwable);
    }

    @Override
    public void i(final String format, final Object... args) {
        log("I", format, args);
    }

    @Override
    public void i(final Throwable throwable, final String format, final Object... args) {
        i(format, args);
        Crashlytics.logException(throwable);

    }

    @Override
    public void w(final String format, final Object... args) {
        log("W", format, args);
    }

    @Override
    public void w(final Throwable throwable, final String format, final Object... args) {
        w(format, args);
        Crashlytics.logException(throwable);
    }

    @Override
    public void e(final String format, final Object... args) {
        log("E", format, args);
    }

    @Override
    public void e(final Throwable throwable, final String format, final Object... args) {
        e(format, args);
        Crashlytics.logException(throwable);
    }

    private void log(final String level, final String format, final Object... args) {
        // Locale.US keeps number formatting the same on every device locale. For example, level
        // "W" with format "x=%d" and argument 3 produces "W: x=3". String.format throws if the
        // format and the arguments do not match.
        Crashlytics.log(level + ": " + String.format(Locale.US, format, args));
    }

}
