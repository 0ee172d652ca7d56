package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * Releases the player (the action of MediaPlayers.releaseOnUnsubscribe).
 */
class ReleasePlayerAction implements rx.b.a_2 {

    private final MediaPlayer player;

    ReleasePlayerAction(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void a() {
        MediaPlayers.releasePlayer(player);
    }
}
