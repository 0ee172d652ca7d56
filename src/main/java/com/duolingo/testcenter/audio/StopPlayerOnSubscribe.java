/*
 * Calls stop() on the subscribing thread, then emits the same player and completes; a stopped
 * player must be prepared again before it can be started.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.Observable;
import rx.Subscriber;

/**
 * Stops the player and emits it once stopped.
 */
class StopPlayerOnSubscribe implements Observable.OnSubscribe<MediaPlayer> {

    private final MediaPlayer player;

    StopPlayerOnSubscribe(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void call(Subscriber<? super MediaPlayer> subscriber) {
        player.stop();
        subscriber.onNext(player);
        subscriber.onCompleted();
    }
}
