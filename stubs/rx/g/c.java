// Adapter: RxJava's ReplaySubject, which hands late subscribers every value and the end (m: created), under its short
// name. a(T) next, a(Throwable) error, a() completed; d() the read-only view.
package rx.g;

import rx.f_2;
import rx.subjects.ReplaySubject;

public class c<T> extends rx.a_2<T> implements f_2<T> {
    private final ReplaySubject<T> subject;

    private c(ReplaySubject<T> subject) {
        super(subject::unsafeSubscribe);
        this.subject = subject;
    }

    public static <T> c<T> m() {
        return new c<>(ReplaySubject.<T>create());
    }

    @Override
    public void a() {
        subject.onCompleted();
    }

    @Override
    public void a(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void a(T t) {
        subject.onNext(t);
    }

    public rx.a_2<T> d() {
        return rx.a_2.a(subject.asObservable());
    }
}
