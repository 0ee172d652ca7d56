/*
 * Forwards clicks on the playback button to SpeakVisualizerFragment, which ignores them while a
 * take is recording.
 */
package com.duolingo.testcenter.exam;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

    final SpeakVisualizerFragment fragment;

    PlayClickListener(SpeakVisualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPlayButtonClick();
    }

}
