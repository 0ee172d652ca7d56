package com.duolingo.testcenter.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Emits a new media player reading the named asset. The player is released on unsubscribe.
 */
class AssetPlayerOnSubscribe implements rx.b_2<MediaPlayer> {

    private final String assetName;
    private final Context context;

    AssetPlayerOnSubscribe(String assetName, Context context) {
        this.assetName = assetName;
        this.context = context;
    }

    @Override
    public void call(rx.j<? super MediaPlayer> subscriber) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        subscriber.add(MediaPlayers.releaseOnUnsubscribe(mediaPlayer));
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetName);
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }
        } catch (IOException e) {
            subscriber.a(e);
            return;
        }
        subscriber.a(mediaPlayer);
        subscriber.a();
    }
}
