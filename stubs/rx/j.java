// Adapter: rx.Subscriber under its short name. The real callbacks reach the short ones
// (onNext -> a(T), onError -> a(Throwable), onCompleted -> a()), so a subclass may override
// either form and real operators can subscribe it.
package rx;

public abstract class j<T> extends Subscriber<T> implements f_2<T>, k {

    protected j() {
    }

    /** Shares the given subscriber's subscriptions: unsubscribing either ends both. */
    protected j(Subscriber<?> subscriber) {
        super(subscriber);
    }

    @Override
    public void onCompleted() {
        a();
    }

    @Override
    public void onError(Throwable e) {
        a(e);
    }

    @Override
    public void onNext(T t) {
        a(t);
    }

    /** A j that hands everything to a real subscriber (for a_2.a(b_2), create). */
    static <T> j<T> forward(final Subscriber<? super T> subscriber) {
        return new j<T>(subscriber) {
            @Override
            public void a() {
                subscriber.onCompleted();
            }

            @Override
            public void a(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void a(T t) {
                subscriber.onNext(t);
            }
        };
    }
}
