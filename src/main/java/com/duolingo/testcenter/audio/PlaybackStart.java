/*
 * Third stage of AudioPlayback.createPlayback. It runs after PlayerPreparation because start on an
 * unprepared player throws IllegalStateException, and it returns the stream that follows that
 * player.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.Observable;
import rx.functions.Func1;
import timber.log.Timber;

/**
 * Starts the prepared player and follows its playback until completion.
 */
class PlaybackStart implements Func1<MediaPlayer, Observable<PlayerProgress>> {

    PlaybackStart(AudioPlayback playback) {
        // Asks nothing of the playback
    }

    @Override
    public Observable<PlayerProgress> call(MediaPlayer mediaPlayer) {
        Timber.d("Starting playback");
        mediaPlayer.start();
        return MediaPlayers.awaitCompletion(mediaPlayer);
    }
}
