/*
 * Creates a MediaPlayer, ties its release to the subscription, gives it the file's path as its
 * data source and emits it once; an IOException from setDataSource becomes onError.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import rx.Observable;
import rx.Subscriber;

/**
 * Emits a new media player reading the file. The player is released on unsubscribe. Anything
 * the player throws for the file (a null file included) ends the stream as an error.
 */
class FilePlayerOnSubscribe implements Observable.OnSubscribe<MediaPlayer> {

    private final File path;

    FilePlayerOnSubscribe(File path) {
        this.path = path;
    }

    @Override
    public void call(Subscriber<? super MediaPlayer> subscriber) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Added first, so the player is released on unsubscribe even when setDataSource fails.
        subscriber.add(MediaPlayers.releaseOnUnsubscribe(mediaPlayer));
        try {
            mediaPlayer.setDataSource(path.getPath());
        } catch (IOException e) {
            subscriber.onError(e);
            return;
        }
        subscriber.onNext(mediaPlayer);
        subscriber.onCompleted();
    }
}
