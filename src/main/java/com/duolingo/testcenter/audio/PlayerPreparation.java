/*
 * Second stage of AudioPlayback.createPlayback: after the focus request it hands the player to
 * MediaPlayers.preparePlayer, and PlaybackStart receives whatever player that emits.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.Observable;
import rx.functions.Func1;

/**
 * Prepares the player before playback starts.
 */
class PlayerPreparation implements Func1<MediaPlayer, Observable<MediaPlayer>> {

    PlayerPreparation(AudioPlayback playback) {
        // Asks nothing of the playback
    }

    @Override
    public Observable<MediaPlayer> call(MediaPlayer mediaPlayer) {
        return MediaPlayers.preparePlayer(mediaPlayer);
    }
}
