// Adapter: rx.Subscription under its short name: b() unsubscribes, c() tells whether it ended.
package rx;

public interface k extends Subscription {
    default void b() {
        unsubscribe();
    }

    default boolean c() {
        return isUnsubscribed();
    }

    static k of(final Subscription subscription) {
        if (subscription instanceof k) {
            return (k) subscription;
        }
        return new k() {
            @Override
            public void unsubscribe() {
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }
}
