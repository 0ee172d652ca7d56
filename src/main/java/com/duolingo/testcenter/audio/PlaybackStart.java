package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import timber.log.Timber;

/**
 * Starts the prepared player and follows its playback until completion.
 */
class PlaybackStart implements rx.b.f<MediaPlayer, rx.a_2<PlayerProgress>> {

    PlaybackStart(AudioPlayback playback) {
        // Asks nothing of the playback
    }

    @Override
    public rx.a_2<PlayerProgress> call(MediaPlayer mediaPlayer) {
        Timber.d("Starting playback");
        mediaPlayer.start();
        return MediaPlayers.awaitCompletion(mediaPlayer);
    }
}
