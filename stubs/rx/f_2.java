// Adapter: rx.Observer under its short name: a() completed, a(Throwable) error, a(T) next.
package rx;

public interface f_2<T> {
    void a();

    void a(Throwable e);

    void a(T t);
}
