/*
 * Runs on the main thread and reports the start outcome while holding the session lock. If the
 * microphone group is already null, so stop has run, nothing is reported; a failure carries the
 * current stats.
 */
package com.duolingo.testcenter.video;

import java.io.IOException;

class StartNotifier implements Runnable {
    final StartWaiter waiter;
    final boolean started;

    StartNotifier(StartWaiter waiter, boolean started) {
        this.waiter = waiter;
        this.started = started;
    }

    @Override
    public void run() {
        synchronized (waiter.session) {
            if (waiter.session.microphoneRecorder != null) {
                if (started) {
                    waiter.listener.onStarted();
                } else {
                    waiter.listener.onError(new IOException("Failed to start recording - " + waiter.session.buildStats()));
                }
            }
        }
    }
}
