// Adapter: Observable.Transformer under its short name (used by a_2.a(e_2), compose).
package rx;

public interface e_2<T, R> {
    a_2<R> call(a_2<T> observable);
}
