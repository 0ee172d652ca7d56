/*
 * Runs as the takeUntil predicate in AudioPlayback.createPlayback, where the one player is emitted
 * before this answer is checked, so focus is requested without gating playback.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.functions.Func1;

/**
 * Asks for audio focus as the player passes. The player goes on whatever the answer.
 */
class AudioFocusRequest implements Func1<MediaPlayer, Boolean> {

    final AudioPlayback playback;

    AudioFocusRequest(AudioPlayback playback) {
        this.playback = playback;
    }

    @Override
    public Boolean call(MediaPlayer mediaPlayer) {
        return playback.requestFocus();
    }
}
