/*
 * Holds one player and passes it to MediaPlayers.releasePlayer when run, so the release can be
 * attached to a subscription as an Action0.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.functions.Action0;

/**
 * Releases the player (the action of MediaPlayers.releaseOnUnsubscribe).
 */
class ReleasePlayerAction implements Action0 {

    private final MediaPlayer player;

    ReleasePlayerAction(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void call() {
        MediaPlayers.releasePlayer(player);
    }
}
