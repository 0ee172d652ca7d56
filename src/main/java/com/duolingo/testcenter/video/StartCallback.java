/*
 * Encoder callback used when a RecordingSession starts. onComplete counts the shared latch down,
 * and onError passes failures to the RecordingCallback only while the session's microphoneRecorder
 * is set.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the main thread. Each group's first frame counts the latch down once; errors go to the
 * recording callback while the session still runs.
 */
class StartCallback implements EncoderCallback {
    final RecordingSession session;
    final RecordingCallback callback;
    final CountDownLatch latch;

    StartCallback(RecordingSession session, RecordingCallback callback, CountDownLatch latch) {
        this.session = session;
        this.callback = callback;
        this.latch = latch;
    }

    @Override
    public void onComplete() {
        latch.countDown();
    }

    @Override
    public void onError(Throwable ex) {
        // The field is checked under the session's monitor, so the read agrees with any code that
        // changes it while holding that lock.
        synchronized (session) {
            if (session.microphoneRecorder != null) {
                callback.onError(ex);
            }
        }
    }
}
