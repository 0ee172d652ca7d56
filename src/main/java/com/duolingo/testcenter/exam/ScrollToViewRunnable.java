/*
 * Scrolls the fragment's scrollView just far enough for the view's bottom edge to reach the
 * anchor's top edge. It uses the on-screen positions read when the runnable runs. It does nothing
 * when view is null or already sits above the anchor.
 */
package com.duolingo.testcenter.exam;

import android.view.View;

class ScrollToViewRunnable implements Runnable {
    final ChallengeFragment fragment;
    final View view;
    final View anchor;

    ScrollToViewRunnable(final ChallengeFragment fragment, final View view, final View anchor) {
        this.fragment = fragment;
        this.view = view;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        if (view != null) {
            final int[] viewLocation = new int[2];
            final int[] anchorLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            anchor.getLocationOnScreen(anchorLocation);
            // For example, a view top of 500, a height of 100 and an anchor top of 550 give 50, so
            // the content scrolls by 50 pixels. anchor must be non-null.
            final int bottom = (viewLocation[1] + view.getHeight() - anchorLocation[1]);

            if (bottom > 0) {
                fragment.scrollView.scrollBy(0, bottom);
            }
        }
    }
}
