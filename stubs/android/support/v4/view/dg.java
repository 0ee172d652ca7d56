// Stand-in: the pager's page-change listener under its short name, over
// ViewPager.OnPageChangeListener: a(state) is onPageScrollStateChanged, a(position, offset,
// pixels) onPageScrolled and b(position) onPageSelected.
package android.support.v4.view;

public interface dg extends ViewPager.OnPageChangeListener {
    void a(int state);

    void a(int position, float positionOffset, int positionOffsetPixels);

    void b(int position);

    @Override
    default void onPageScrollStateChanged(int state) {
        a(state);
    }

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageSelected(int position) {
        b(position);
    }
}
