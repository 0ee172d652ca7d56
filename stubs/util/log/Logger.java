// Stand-in: the widget code's logger; writes to android.util.Log.
package util.log;

import android.util.Log;

import java.util.Locale;

public final class Logger {
    private static final String TAG = "TestCenter";

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(Locale.US, format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(Locale.US, format, args));
    }

    public static void error(Throwable t, String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args), t);
    }
}
