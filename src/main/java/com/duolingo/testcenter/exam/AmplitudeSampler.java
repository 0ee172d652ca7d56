package com.duolingo.testcenter.exam;

class AmplitudeSampler implements Runnable {

    final SpeakFragment outer;

    AmplitudeSampler(SpeakFragment fragment) {
        outer = fragment;
    }

    @Override
    public void run() {
        // Runs on the executor thread every 20 ms while recording.
        outer.sampleAmplitude();
    }

}
