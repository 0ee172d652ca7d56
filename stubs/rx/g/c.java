// Adapter: RxJava's ReplaySubject, which hands late subscribers every value and the end, under
// its short name (m: created).
package rx.g;

import rx.subjects.ReplaySubject;

public class c<T> extends SubjectAdapter<T> {
    private c(ReplaySubject<T> subject) {
        super(subject);
    }

    public static <T> c<T> m() {
        return new c<>(ReplaySubject.<T>create());
    }
}
