// Adapter: rx.functions.Action0 under its short name; a() is call().
package rx.b;

public interface a_2 {
    void a();
}
