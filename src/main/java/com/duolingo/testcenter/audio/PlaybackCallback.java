package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Ends a playback when it terminates or is unsubscribed: gives up audio focus and releases the
 * player.
 */
class PlaybackCallback implements rx.b.a_2 {

    final AudioPlayback outer;
    private final MediaPlayer mediaPlayer;

    PlaybackCallback(AudioPlayback playback, MediaPlayer mediaPlayer) {
        outer = playback;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void a() {
        outer.abandonFocus();
        MediaPlayers.releasePlayer(mediaPlayer);
    }
}
