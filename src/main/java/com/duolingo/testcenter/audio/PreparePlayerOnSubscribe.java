/*
 * Calls the blocking prepare() on the subscribing thread, then emits the same player and
 * completes; an IOException from prepare ends the stream as an error instead.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

import java.io.IOException;
import rx.Observable;
import rx.Subscriber;

/**
 * Prepares the player on the subscribing thread and emits it once prepared.
 */
class PreparePlayerOnSubscribe implements Observable.OnSubscribe<MediaPlayer> {

    private final MediaPlayer mediaPlayer;

    PreparePlayerOnSubscribe(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void call(Subscriber<? super MediaPlayer> subscriber) {
        try {
            // prepare() returns only once the player is ready, so the emitted player can be
            // started at once.
            mediaPlayer.prepare();
        } catch (IOException e) {
            subscriber.onError(e);
            return;
        }
        subscriber.onNext(mediaPlayer);
        subscriber.onCompleted();
    }
}
