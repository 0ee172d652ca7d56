package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Turns each new media player into its playback.
 */
class CreatePlaybackFunc implements rx.b.f<MediaPlayer, rx.a_2<PlayerProgress>> {

    final AudioPlayback outer;

    CreatePlaybackFunc(AudioPlayback playback) {
        outer = playback;
    }

    @Override
    public rx.a_2<PlayerProgress> call(MediaPlayer mediaPlayer) {
        return outer.createPlayback(mediaPlayer);
    }
}
