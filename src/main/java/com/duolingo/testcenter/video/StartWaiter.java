/*
 * Waits up to 15 seconds on its own thread for the session's start latch, then posts a
 * StartNotifier with the outcome to the main looper.
 */
package com.duolingo.testcenter.video;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

class StartWaiter extends Thread {
    final RecordingSession session;
    final CountDownLatch latch;
    final RecordingCallback listener;

    StartWaiter(RecordingSession session, CountDownLatch latch, RecordingCallback listener) {
        this.session = session;
        this.latch = latch;
        this.listener = listener;
    }

    @Override
    public void run() {
        Timber.d("Waiting for recording to start");
        boolean finished;
        try {
            finished = latch.await(15L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Timber.e(e, "Interrupted while waiting for recordings to start");
            finished = false;
        }

        // Checks the count again, so a latch that reaches zero just as the wait times out or is
        // interrupted still counts as success.
        boolean success = finished || latch.getCount() == 0;
        Timber.d("Recording started: %s", success);
        new Handler(Looper.getMainLooper()).post(new StartNotifier(this, success));
    }
}
