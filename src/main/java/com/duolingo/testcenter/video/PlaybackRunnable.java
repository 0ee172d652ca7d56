/*
 * Starts MicPlayback's track under the playback's trackLock, and counts the latch down in finally.
 * A caller waiting on the latch is therefore released even if play throws IllegalStateException.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.CountDownLatch;
import timber.log.Timber;

/**
 * MicPlayback's playback task: starts the track, lets startPlayback return, then streams the
 * buffered samples.
 */
class PlaybackRunnable implements Runnable {
    final MicPlayback playback;
    final CountDownLatch latch;

    PlaybackRunnable(MicPlayback playback, CountDownLatch latch) {
        this.playback = playback;
        this.latch = latch;
    }

    @Override
    public void run() {
        playback.trackLock.lock();
        try {
            playback.track.play();
        } catch (IllegalStateException e) {
            Timber.e(e, "Failed to start audio track");
        } finally {
            playback.trackLock.unlock();
            latch.countDown();
        }

        // Called after trackLock is released, so writing the buffer never holds that lock, and it
        // runs even when play failed.
        playback.writeBuffer();
    }
}
