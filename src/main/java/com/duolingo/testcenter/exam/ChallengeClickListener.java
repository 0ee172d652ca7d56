/*
 * Forwards a click on any view it is attached to into the fragment's onButtonClicked, no matter
 * which view was clicked.
 */
package com.duolingo.testcenter.exam;

import android.view.View;

class ChallengeClickListener implements View.OnClickListener {
    final ChallengeFragment fragment;

    ChallengeClickListener(final ChallengeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // The clicked view is ignored.
        fragment.onButtonClicked();
    }
}
