// Adapter: rx.schedulers.Schedulers under its short name.
package rx.f;

import java.util.concurrent.Executor;

import rx.h_2;
import rx.schedulers.Schedulers;

public final class l {
    private l() {
    }

    /** Schedulers.from(executor) */
    public static h_2 a(Executor executor) {
        return new h_2(Schedulers.from(executor));
    }

    /** Schedulers.io() */
    public static h_2 b() {
        return new h_2(Schedulers.io());
    }
}
