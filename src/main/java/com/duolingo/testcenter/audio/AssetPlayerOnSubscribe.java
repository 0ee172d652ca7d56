/*
 * Opens the named asset as a file descriptor, points a new MediaPlayer at it and emits that player
 * once. It ends with onError instead if the asset cannot be opened or read.
 */
package com.duolingo.testcenter.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import rx.Observable;
import rx.Subscriber;

/**
 * Emits a new media player reading the named asset. The player is released on unsubscribe.
 */
class AssetPlayerOnSubscribe implements Observable.OnSubscribe<MediaPlayer> {

    private final String assetName;
    private final Context context;

    AssetPlayerOnSubscribe(String assetName, Context context) {
        this.assetName = assetName;
        this.context = context;
    }

    @Override
    public void call(Subscriber<? super MediaPlayer> subscriber) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Registered before anything can fail, so the player is tied to the subscription even when
        // the asset is missing.
        subscriber.add(MediaPlayers.releaseOnUnsubscribe(mediaPlayer));
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetName);
            try {
                // The offset and length pick out the asset's bytes inside the package file that
                // the descriptor covers.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // The player holds its own reference once setDataSource returns, so the descriptor
                // is closed whether or not that call succeeded.
                descriptor.close();
            }
        } catch (IOException e) {
            subscriber.onError(e);
            return;
        }
        subscriber.onNext(mediaPlayer);
        subscriber.onCompleted();
    }
}
