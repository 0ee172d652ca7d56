/*
 * Forwards clicks on the start/stop button to SpeakVisualizerFragment, which starts a take or ends
 * the current one.
 */
package com.duolingo.testcenter.exam;

import android.view.View;

class RecordClickListener implements View.OnClickListener {

    final SpeakVisualizerFragment fragment;

    RecordClickListener(SpeakVisualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRecordButtonClick();
    }

}
