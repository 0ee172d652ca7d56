package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Prepares the player before playback starts.
 */
class PlayerPreparation implements rx.b.f<MediaPlayer, rx.a_2<MediaPlayer>> {

    PlayerPreparation(AudioPlayback playback) {
        // Asks nothing of the playback
    }

    @Override
    public rx.a_2<MediaPlayer> call(MediaPlayer mediaPlayer) {
        return MediaPlayers.preparePlayer(mediaPlayer);
    }
}
