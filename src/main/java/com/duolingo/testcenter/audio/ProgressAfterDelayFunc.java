package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Reads the player's progress at each tick.
 */
class ProgressAfterDelayFunc implements rx.b.f<Long, PlayerProgress> {

    private final MediaPlayer mediaPlayer;

    ProgressAfterDelayFunc(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public PlayerProgress call(Long tick) {
        return new PlayerProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }
}
