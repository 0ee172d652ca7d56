package com.duolingo.testcenter.exam;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

    final SpeakVisualizerFragment outer;

    PlayClickListener(SpeakVisualizerFragment fragment) {
        outer = fragment;
    }

    @Override
    public void onClick(View v) {
        outer.onPlayButtonClick();
    }

}
