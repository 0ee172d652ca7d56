package com.duolingo.testcenter.exam;

import android.view.View;

class RecordClickListener implements View.OnClickListener {

    final SpeakVisualizerFragment outer;

    RecordClickListener(SpeakVisualizerFragment fragment) {
        outer = fragment;
    }

    @Override
    public void onClick(View v) {
        outer.onRecordButtonClick();
    }

}
