/*
 * Forwards speak-button clicks to SpeakFragment.toggleRecording, which starts a take when idle and
 * stops it while recording.
 */
package com.duolingo.testcenter.exam;

import android.view.View;

class SpeakButtonClickListener implements View.OnClickListener {

    final SpeakFragment fragment;

    SpeakButtonClickListener(SpeakFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleRecording();
    }

}
