// Stand-in: the Android main-thread scheduler (an RxAndroid part that Maven Central does not
// serve as a jar): work is posted to the main Looper.
package rx.android.c;

import android.os.Handler;
import android.os.Looper;

import rx.f.l;
import rx.h_2;

public final class a_2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private a_2() {
    }

    public static h_2 a() {
        return l.a(MAIN::post);
    }
}
