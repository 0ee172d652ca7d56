// Adapter: rx.subscriptions.CompositeSubscription under its short name: a(k) adds,
// a() unsubscribes and removes what it holds, leaving it usable.
package rx.h;

import rx.k;
import rx.subscriptions.CompositeSubscription;

public class b_2 implements k {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void a(k subscription) {
        subscriptions.add(subscription);
    }

    public void a() {
        subscriptions.clear();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
