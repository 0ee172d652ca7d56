// Adapter: RxJava's BehaviorSubject, which hands late subscribers the latest value (e: created with a first value, m: created empty), under its short
// name. a(T) next, a(Throwable) error, a() completed; d() the read-only view.
package rx.g;

import rx.f_2;
import rx.subjects.BehaviorSubject;

public class a_2<T> extends rx.a_2<T> implements f_2<T> {
    private final BehaviorSubject<T> subject;

    private a_2(BehaviorSubject<T> subject) {
        super(subject::unsafeSubscribe);
        this.subject = subject;
    }

    public static <T> a_2<T> e(T initialValue) {
        return new a_2<>(BehaviorSubject.create(initialValue));
    }

    public static <T> a_2<T> m() {
        return new a_2<>(BehaviorSubject.<T>create());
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
