package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Asks for audio focus as the player passes. The player goes on whatever the answer.
 */
class AudioFocusRequest implements rx.b.f<MediaPlayer, Boolean> {

    final AudioPlayback outer;

    AudioFocusRequest(AudioPlayback playback) {
        outer = playback;
    }

    @Override
    public Boolean call(MediaPlayer mediaPlayer) {
        return outer.requestFocus();
    }
}
