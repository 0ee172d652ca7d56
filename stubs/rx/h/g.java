// Adapter: rx.subscriptions.Subscriptions under its short name.
package rx.h;

import rx.k;
import rx.subscriptions.Subscriptions;

public final class g {
    private g() {
    }

    /** A subscription that runs the action once when unsubscribed. */
    public static k a(final rx.b.a_2 action) {
        return k.of(Subscriptions.create(action::a));
    }
}
