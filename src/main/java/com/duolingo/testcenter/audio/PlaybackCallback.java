/*
 * Serves as both the doOnUnsubscribe and the doOnTerminate action in AudioPlayback.createPlayback,
 * holding the player that chain plays.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.functions.Action0;

/**
 * Ends a playback when it terminates or is unsubscribed: gives up audio focus and releases the
 * player.
 */
class PlaybackCallback implements Action0 {

    final AudioPlayback playback;
    private final MediaPlayer mediaPlayer;

    PlaybackCallback(AudioPlayback playback, MediaPlayer mediaPlayer) {
        this.playback = playback;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void call() {
        // Focus is given up before the release; abandonFocus does nothing when no audio manager is
        // set.
        playback.abandonFocus();
        MediaPlayers.releasePlayer(mediaPlayer);
    }
}
