/*
 * Serves as the flatMap function of AudioPlayback.play: each player the source emits goes to
 * createPlayback on the same AudioPlayback, so all players share its focus settings.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.Observable;
import rx.functions.Func1;

/**
 * Turns each new media player into its playback.
 */
class CreatePlaybackFunc implements Func1<MediaPlayer, Observable<PlayerProgress>> {

    final AudioPlayback playback;

    CreatePlaybackFunc(AudioPlayback playback) {
        this.playback = playback;
    }

    @Override
    public Observable<PlayerProgress> call(MediaPlayer mediaPlayer) {
        return playback.createPlayback(mediaPlayer);
    }
}
