// Stand-in: binds a stream to an Activity or Fragment (an RxAndroid part that Maven Central
// does not serve as a jar): items arrive on the main thread, and the stream ends once the
// activity is finishing or the fragment is no longer added.
package rx.android.a;

import android.app.Activity;
import android.app.Fragment;

public final class a_2 {
    private a_2() {
    }

    public static <T> rx.a_2<T> a(final Activity activity, rx.a_2<T> source) {
        return rx.a_2.a(source.a(rx.android.c.a_2.a()).takeWhile(item -> !activity.isFinishing()));
    }

    public static <T> rx.a_2<T> a(final Fragment fragment, rx.a_2<T> source) {
        return rx.a_2.a(source.a(rx.android.c.a_2.a()).takeWhile(
                item -> fragment.isAdded() && !fragment.getActivity().isFinishing()));
    }
}
