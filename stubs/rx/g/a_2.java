// Adapter: RxJava's BehaviorSubject, which hands late subscribers the latest value, under its
// short name (e: created with a first value, m: created empty).
package rx.g;

import rx.subjects.BehaviorSubject;

public class a_2<T> extends SubjectAdapter<T> {
    private a_2(BehaviorSubject<T> subject) {
        super(subject);
    }

    public static <T> a_2<T> e(T initialValue) {
        return new a_2<>(BehaviorSubject.create(initialValue));
    }

    public static <T> a_2<T> m() {
        return new a_2<>(BehaviorSubject.<T>create());
    }
}
