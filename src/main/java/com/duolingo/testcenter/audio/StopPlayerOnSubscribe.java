package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Stops the player and emits it once stopped.
 */
class StopPlayerOnSubscribe implements rx.b_2<MediaPlayer> {

    private final MediaPlayer player;

    StopPlayerOnSubscribe(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void call(rx.j<? super MediaPlayer> subscriber) {
        player.stop();
        subscriber.a(player);
        subscriber.a();
    }
}
