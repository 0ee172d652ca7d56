package com.duolingo.testcenter.exam;

class SpeakTimerRunnable implements Runnable {

    final SpeakFragment outer;

    SpeakTimerRunnable(SpeakFragment fragment) {
        outer = fragment;
    }

    @Override
    public void run() {
        outer.updateTimer();
        if (outer.handler != null) {
            // The loop stops once stopTimer clears the handler.
            outer.handler.postDelayed(outer.timerRunnable, 30);
        }
    }

}
