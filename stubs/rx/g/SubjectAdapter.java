// Adapter: the part the short-named subjects (a_2, c) share. The RxJava subject it is built over
// does the work: a(T) next, a(Throwable) error, a() completed; d() the read-only view.
package rx.g;

import rx.f_2;
import rx.subjects.Subject;

public abstract class SubjectAdapter<T> extends rx.a_2<T> implements f_2<T> {
    private final Subject<T, T> subject;

    SubjectAdapter(Subject<T, T> subject) {
        super(subject::unsafeSubscribe);
        this.subject = subject;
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
