/*
 * Scheduled task that makes a SpeakFragment sample the host's amplitude and update its meter.
 */
package com.duolingo.testcenter.exam;

class AmplitudeSampler implements Runnable {

    final SpeakFragment fragment;

    AmplitudeSampler(SpeakFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sampleAmplitude();
    }

}
