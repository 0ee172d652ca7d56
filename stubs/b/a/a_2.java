// Stand-in: the logging facade that the app calls under a short name. Every message goes to
// android.util.Log and to each tree planted with a(c). Levels: a verbose, b debug, c info,
// d warn, e error; with a throwable first, one level up (a debug, b info, c warn, d error).
// a(tag) gives the same under a one-off tag.
package b.a;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {
    private static final String TAG = "TestCenter";
    private static final List<c> TREES = new CopyOnWriteArrayList<>();
    /** The facade's own tree: logs under TAG, then hands on to the planted trees. */
    private static final c DEFAULT = new Tagged(TAG);

    private a_2() {
    }

    /** Plants a tree: it receives every message from now on. */
    public static void a(c tree) {
        TREES.add(tree);
    }

    public static void b(String format, Object... args) {
        DEFAULT.b(format, args);
    }

    public static void c(String format, Object... args) {
        DEFAULT.c(format, args);
    }

    public static void d(String format, Object... args) {
        DEFAULT.d(format, args);
    }

    public static void e(String format, Object... args) {
        DEFAULT.e(format, args);
    }

    public static void b(Throwable t, String format, Object... args) {
        DEFAULT.b(t, format, args);
    }

    public static void c(Throwable t, String format, Object... args) {
        DEFAULT.c(t, format, args);
    }

    public static void d(Throwable t, String format, Object... args) {
        DEFAULT.d(t, format, args);
    }

    /** The facade under a one-off tag: the tree returned logs under tag, then hands on to the planted trees. */
    public static c a(String tag) {
        return new Tagged(tag);
    }

    private static void log(String tag, int priority, Throwable t, String format, Object... args) {
        String message = args.length == 0 ? format : String.format(Locale.US, format, args);
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, message);
    }

    private static final class Tagged extends c {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        @Override public void a(String format, Object... args) {
            log(tag, Log.VERBOSE, null, format, args);
            for (c tree : TREES) tree.a(format, args);
        }

        @Override public void b(String format, Object... args) {
            log(tag, Log.DEBUG, null, format, args);
            for (c tree : TREES) tree.b(format, args);
        }

        @Override public void c(String format, Object... args) {
            log(tag, Log.INFO, null, format, args);
            for (c tree : TREES) tree.c(format, args);
        }

        @Override public void d(String format, Object... args) {
            log(tag, Log.WARN, null, format, args);
            for (c tree : TREES) tree.d(format, args);
        }

        @Override public void e(String format, Object... args) {
            log(tag, Log.ERROR, null, format, args);
            for (c tree : TREES) tree.e(format, args);
        }

        @Override public void a(Throwable t, String format, Object... args) {
            log(tag, Log.DEBUG, t, format, args);
            for (c tree : TREES) tree.a(t, format, args);
        }

        @Override public void b(Throwable t, String format, Object... args) {
            log(tag, Log.INFO, t, format, args);
            for (c tree : TREES) tree.b(t, format, args);
        }

        @Override public void c(Throwable t, String format, Object... args) {
            log(tag, Log.WARN, t, format, args);
            for (c tree : TREES) tree.c(t, format, args);
        }

        @Override public void d(Throwable t, String format, Object... args) {
            log(tag, Log.ERROR, t, format, args);
            for (c tree : TREES) tree.d(t, format, args);
        }
    }
}
