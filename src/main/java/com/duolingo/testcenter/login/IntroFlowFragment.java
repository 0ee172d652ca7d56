/*
 * Builds the intro slider. It inflates the layout, binds a pager to a page adapter and a circle
 * indicator, and paints a pattern drawable behind it. An analytics event is logged for each page
 * index. The page listener is registered on the indicator after the indicator is bound to the
 * pager. Each index fires its event at most once per created view, because the seen-flags array is
 * rebuilt on every onCreateView.
 */
package com.duolingo.testcenter.login;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.drawable.SvgPatternDrawable;
import com.duolingo.testcenter.analytics.Analytics;
import com.duolingo.testcenter.support.ImageUtils;

import me.relex.circleindicator.CircleIndicator;

/**
 * A "slider" style fragment for the different intro steps. The analytics system outputs events
 * when a page has been seen.
 */
public class IntroFlowFragment extends Fragment {
    private ViewPager pager;
    private CircleIndicator indicator;
    private IntroPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_intro_flow, container, false);
        pager = (ViewPager) view.findViewById(R.id.intro_view_pager);
        indicator = (CircleIndicator) view.findViewById(R.id.intro_pager_indicator);

        View introFlowWallpaper = view.findViewById(R.id.intro_flow_wallpaper);

        adapter = new IntroPagerAdapter(getActivity());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        SvgPatternDrawable patternDrawable = new SvgPatternDrawable(getActivity());
        ImageUtils.setBackground(introFlowWallpaper, patternDrawable);
        ImageUtils.invalidateBackground(introFlowWallpaper);

        // Only fire the event the first time a page is seen.
        final boolean[] pageSeen = new boolean[adapter.getCount()];
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the current left-hand page many times per swipe. The flag
                // limits each index to one event, so intro_0 is sent first, then intro_1 once page
                // 1 is reached.
                if (pageSeen[position]) return;

                pageSeen[position] = true;
                // Event names are the page index appended to a prefix, giving intro_0 through
                // intro_3 for the adapter's four pages.
                Analytics.trackEvent("intro_" + position);
            }
            @Override
            public void onPageSelected(int position) { }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
