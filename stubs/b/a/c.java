// Stand-in: a tree of the logging facade b.a.a_2 (planted with a_2.a(tree)); it receives each
// message at the level of the facade method called.
package b.a;

public abstract class c {
    public abstract void a(String format, Object... args);

    public abstract void b(String format, Object... args);

    public abstract void c(String format, Object... args);

    public abstract void d(String format, Object... args);

    public abstract void e(String format, Object... args);

    public abstract void a(Throwable t, String format, Object... args);

    public abstract void b(Throwable t, String format, Object... args);

    public abstract void c(Throwable t, String format, Object... args);

    public abstract void d(Throwable t, String format, Object... args);
}
