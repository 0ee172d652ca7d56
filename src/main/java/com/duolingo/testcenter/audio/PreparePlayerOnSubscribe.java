package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Prepares the player on the subscribing thread and emits it once prepared.
 */
class PreparePlayerOnSubscribe implements rx.b_2<MediaPlayer> {

    private final MediaPlayer mediaPlayer;

    PreparePlayerOnSubscribe(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void call(rx.j<? super MediaPlayer> subscriber) {
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            subscriber.a(e);
            return;
        }
        subscriber.a(mediaPlayer);
        subscriber.a();
    }
}
