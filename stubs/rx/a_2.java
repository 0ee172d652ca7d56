// Adapter: the Observable that the app calls under a short name, over RxJava 1.3.8's
// rx.Observable. Each short method hands the work to the real operator named beside it.
package rx;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Func2;
import rx.observers.Subscribers;

public class a_2<T> extends Observable<T> {

    protected a_2(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    /** Views a real Observable (as Retrofit services return them) as an a_2. */
    @SuppressWarnings("unchecked")
    public static <T> a_2<T> a(Observable<T> observable) {
        if (observable instanceof a_2) {
            return (a_2<T>) observable;
        }
        // Subscribers.wrap: the subscriber's onStart (its first request) has already run once.
        return new a_2<T>(subscriber -> observable.unsafeSubscribe(Subscribers.wrap(subscriber)));
    }

    // ---- creation ----

    /** create */
    public static <T> a_2<T> a(final b_2<T> onSubscribe) {
        return new a_2<>(subscriber -> onSubscribe.call(j.forward(subscriber)));
    }

    /** just */
    public static <T> a_2<T> b(T value) {
        return a(Observable.just(value));
    }

    /** error */
    public static <T> a_2<T> b(Throwable error) {
        return a(Observable.<T>error(error));
    }

    /** timer */
    public static a_2<Long> b(long delay, TimeUnit unit) {
        return a(Observable.timer(delay, unit));
    }

    /** interval */
    public static a_2<Long> a(long period, TimeUnit unit) {
        return a(Observable.interval(period, unit));
    }

    /** interval on a scheduler */
    public static a_2<Long> a(long initialDelay, long period, TimeUnit unit, h_2 scheduler) {
        return a(Observable.interval(initialDelay, period, unit, scheduler));
    }

    /** zip */
    public static <T1, T2, R> a_2<R> a(Observable<? extends T1> first, Observable<? extends T2> second,
                                       Func2<? super T1, ? super T2, ? extends R> zipper) {
        return a(Observable.zip(first, second, zipper));
    }

    // ---- operators ----

    /** compose */
    public <R> a_2<R> a(e_2<T, R> transformer) {
        return transformer.call(this);
    }

    /** observeOn */
    public a_2<T> a(h_2 scheduler) {
        return a(observeOn(scheduler));
    }

    /** subscribeOn */
    public a_2<T> b(h_2 scheduler) {
        return a(subscribeOn(scheduler));
    }

    /** takeUntil(predicate): ends after the first item the predicate accepts, that item included */
    public a_2<T> a(rx.b.f<? super T, Boolean> stopPredicate) {
        return a(takeUntil(stopPredicate));
    }

    /** filter */
    public a_2<T> b(rx.b.f<? super T, Boolean> predicate) {
        return a(filter(predicate));
    }

    /** doOnUnsubscribe */
    public a_2<T> b(final rx.b.a_2 action) {
        return a(doOnUnsubscribe(action::a));
    }

    /** doOnTerminate: on completion and on error */
    public a_2<T> c(final rx.b.a_2 action) {
        return a(doOnTerminate(action::a));
    }

    /** flatMap */
    public <R> a_2<R> c(rx.b.f<? super T, ? extends Observable<? extends R>> func) {
        return a(flatMap(func));
    }

    /** ambWith: the first of the two streams to emit wins, the other is dropped */
    public a_2<T> c(Observable<? extends T> other) {
        return a(ambWith(other));
    }

    /** map */
    public <R> a_2<R> d(rx.b.f<? super T, ? extends R> func) {
        return a(map(func));
    }

    /** onErrorResumeNext */
    public a_2<T> e(rx.b.f<Throwable, ? extends Observable<? extends T>> resume) {
        return a(onErrorResumeNext(resume));
    }

    /** takeUntil(other) */
    public a_2<T> f(Observable<?> other) {
        return a(takeUntil(other));
    }

    /** retryWhen */
    public a_2<T> g(final rx.b.f<? super a_2<? extends Throwable>, ? extends Observable<?>> handler) {
        return a(retryWhen(errors -> handler.call(a(errors))));
    }

    /** onBackpressureDrop */
    public a_2<T> g() {
        return a(onBackpressureDrop());
    }

    /** cache */
    public a_2<T> h() {
        return a(cache());
    }

    /** toList */
    public a_2<List<T>> k() {
        return a(toList());
    }

    // ---- subscribing ----

    /** subscribe(Observer) */
    public k a(final f_2<? super T> observer) {
        if (observer instanceof j) {
            return b((j<? super T>) observer);
        }
        return k.of(subscribe(observer::a, observer::a, observer::a));
    }

    /** subscribe(Subscriber) */
    public k b(j<? super T> subscriber) {
        subscribe(subscriber);
        return subscriber;
    }
}
