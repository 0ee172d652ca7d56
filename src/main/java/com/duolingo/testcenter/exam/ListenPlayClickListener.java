package com.duolingo.testcenter.exam;

import android.view.View;

/**
 * Listen challenge to play audio clip URL on button click
 */
class ListenPlayClickListener implements View.OnClickListener {

    final ListenFragment fragment;

    ListenPlayClickListener(ListenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each tap plays the clip again, and playChallenge counts it as a replay.
        fragment.playChallenge();
    }

}
