// Adapter: rx.functions.Func1 under its short name.
package rx.b;

import rx.functions.Func1;

public interface f<T, R> extends Func1<T, R> {
}
