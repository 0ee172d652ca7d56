package com.duolingo.testcenter.exam;

import android.view.View;

class SpeakButtonClickListener implements View.OnClickListener {

    final SpeakFragment outer;

    SpeakButtonClickListener(SpeakFragment fragment) {
        outer = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each tap flips between starting and stopping a recording.
        outer.toggleRecording();
    }

}
