// Adapter: Observable.OnSubscribe under its short name; call receives the short-named Subscriber.
package rx;

public interface b_2<T> {
    void call(j<? super T> subscriber);
}
