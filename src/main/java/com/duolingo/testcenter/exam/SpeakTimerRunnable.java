/*
 * Redraws the SpeakFragment timer and reposts itself every 30 ms; the loop ends once stopTimer
 * sets the handler to null.
 */
package com.duolingo.testcenter.exam;

class SpeakTimerRunnable implements Runnable {

    final SpeakFragment fragment;

    SpeakTimerRunnable(SpeakFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTimer();
        if (fragment.handler != null) {
            fragment.handler.postDelayed(fragment.timerRunnable, 30);
        }
    }

}
