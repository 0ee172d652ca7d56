/*
 * Reserves space in the text for a real View and moves that view onto the span's position whenever
 * the text is drawn. getSize returns the view's measured width and sets the line metrics to match
 * the view's height. draw only repositions the view; the view itself is drawn by its own parent.
 * The view is held weakly, so once it is collected the span takes no width and draws nothing.
 */
package com.duolingo.testcenter.exam;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class InlineViewSpan extends ReplacementSpan {
    private WeakReference<View> viewRef;

    public InlineViewSpan(final View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x,
            final int top, final int y, final int bottom, final Paint paint) {

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // position view at the span's location: the view's top aligns with the top of the line.
        // Set only when changed, since draw runs on every redraw.
        if (view.getX() != x) {
            view.setX(x);
        }
        if (view.getY() != top) {
            view.setY(top);
        }
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end,
            final Paint.FontMetricsInt fm) {

        final View view = viewRef.get();
        if (view == null) {
            return 0;
        }

        if (fm != null) {
            // getBaseline returns -1 when the view has no baseline. In that case the baseline is
            // estimated as half the height plus half the text size: a height of 60 and a text size
            // of 20 give 30 + 10 = 40.
            int baseline = view.getBaseline();
            if (baseline == -1) {
                if (view instanceof TextView) {
                    final int fontSize = (int) ((TextView) view).getTextSize();
                    baseline = (view.getMeasuredHeight() / 2) + (fontSize / 2);
                } else {
                    baseline = (view.getMeasuredHeight() / 2) + (int) (paint.getTextSize() / 2);
                }
            }

            // In that example, an ascent of -40 and a descent of 20 make the line exactly 60 tall.
            // Setting top and bottom to the same values gives the line no extra room above or
            // below the view.
            fm.ascent = -baseline;
            fm.descent = view.getMeasuredHeight() - baseline;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width comes from the view's last measure pass, so a view that has not been measured
        // yet takes up 0 width.
        return view.getMeasuredWidth();
    }

}
