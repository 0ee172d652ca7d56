/*
 * Supplies four prebuilt page views to a ViewPager. Page 0 has its own layout. Pages 1 to 3 share
 * one static layout filled with a subtitle and an SVG image. The same view objects are added and
 * removed as pages come and go, so each page keeps its inflated state for the adapter's life.
 */
package com.duolingo.testcenter.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.widget.DuoSvgImageView;

/**
 * A pager adapter holding the four intro pages, all inflated up front.
 */
class IntroPagerAdapter extends PagerAdapter {
    private View[] pages = new View[4];

    /**
     * Initializes and inflates the content of the pages.
     * @param context
     */
    public IntroPagerAdapter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        pages[0] = inflater.inflate(R.layout.view_intro_page_content_1, null);

        // Both arrays are read at i - 1, so entry 0 belongs to page 1. Each array needs exactly
        // three entries to match the loop over pages 1 to 3.
        int[] introSvgIds = new int[] { R.raw.intro_flow_2, R.raw.intro_flow_3, R.raw.intro_flow_4 };
        int[] introSubtitleIds = new int[] {R.string.intro_resume, R.string.intro_price, R.string.intro_identity };

        for (int i = 1; i < 4; ++i) {
            pages[i] = inflater.inflate(R.layout.view_intro_page_content_static, null);
            TextView subtitle = (TextView) pages[i].findViewById(R.id.intro_page_static_subtitle);
            DuoSvgImageView image = (DuoSvgImageView) pages[i].findViewById(R.id.intro_page_static_image);

            subtitle.setText(introSubtitleIds[i - 1]);
            image.setImageResource(introSvgIds[i - 1]);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is returned as its own key, so a view matches only the object
        // instantiateItem returned for it.
        return view.equals(object);
    }
}
