/*
 * Maps each tick to a PlayerProgress of the player's current position and duration; the tick
 * number is ignored, so each reading reflects the player at the moment the tick arrives.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.functions.Func1;

/**
 * Reads the player's progress at each tick.
 */
class ProgressAfterDelayFunc implements Func1<Long, PlayerProgress> {

    private final MediaPlayer mediaPlayer;

    ProgressAfterDelayFunc(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public PlayerProgress call(Long tick) {
        return new PlayerProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }
}
