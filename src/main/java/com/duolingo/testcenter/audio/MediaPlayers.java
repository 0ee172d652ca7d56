package com.duolingo.testcenter.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import timber.log.Timber;

/**
 * A class to manage creation and playback of media players with Rx
 */
public class MediaPlayers {

    static int bufferSize = 16;

    /**
     * Returns an observable that will emit a media player based
     * on the provided asset
     * @param assetName the asset for which to load the media player
     * @param context the context needed to access the file
     * @return an observable wrapping the new media player
     */
    public static Observable<MediaPlayer> fromAsset(
            final String assetName, final Context context) {
        return Observable.create(new AssetPlayerOnSubscribe(assetName, context));
    }

    /**
     * Returns an observable that will emit a media player based
     * on the provided file
     * @param path the file for which to load the media player
     * @return an observable wrapping the new media player
     */
    public static Observable<MediaPlayer> fromFile(File path) {
        return Observable.create(new FilePlayerOnSubscribe(path));
    }

    /**
     * Prepares a player for playback
     * @param mediaPlayer the media player to prepare
     * @return an observable wrapping the prepared media player
     */
    public static Observable<MediaPlayer> preparePlayer(
            final MediaPlayer mediaPlayer) {
        return Observable.create(new PreparePlayerOnSubscribe(mediaPlayer));
    }

    /**
     * Returns an observable that will emit playback progress for the player
     * @param mediaPlayer the media player for which to track progress
     * @return a observable that emits playback progress
     */
    public static Observable<PlayerProgress> awaitCompletion(final MediaPlayer mediaPlayer) {
        return Observable.create(new PlaybackOnSubscribe(mediaPlayer));
    }

    /**
     * Releases the media player
     * @param player the media player to release
     */
    static void releasePlayer(final MediaPlayer player) {
        // A null player is ignored, so callers may pass a player that was never created.
        if (player == null) {
            return;
        }
        Timber.d("Releasing media player");

        // Release still runs when reset throws IllegalStateException. Any other exception
        // propagates and skips release.
        try {
            // Try to reset the player before releasing it
            player.reset();
        } catch (IllegalStateException e) {
            // Could have errored out, do nothing here
        }

        // Release is the final call; the player must not be used afterwards.
        player.release();
    }

    /**
     * Returns a subscription which will release the player
     * when unsubscribed
     * @param player the media player to release
     * @return the unsubscribe-releasing subscription
     */
    static Subscription releaseOnUnsubscribe(final MediaPlayer player) {
        return Subscriptions.create(new ReleasePlayerAction(player));
    }

    /**
     * Returns an observable reporting progress of the player after the provided delay
     * @param mediaPlayer player to query
     * @param delayMs the delay in milliseconds
     * @return an observable emitting playback progress
     */
    static Observable<PlayerProgress> awaitCompletionAfterDelay(MediaPlayer mediaPlayer, int delayMs) {
        // delayMs is taken in milliseconds, so 1500 means one and a half seconds.
        // ProgressAfterDelayFunc receives this player.
        return Observable
                .interval(delayMs, TimeUnit.MILLISECONDS)
                .map(new ProgressAfterDelayFunc(mediaPlayer))
                .onBackpressureDrop();
    }

    /**
     * Attempts to stop the media player and emits it when done
     * @param player the player to stop playback for
     * @return an observable emitting the player when playback
     *  has stopped
     */
    static Observable<MediaPlayer> stopPlayer(final MediaPlayer player) {
        return Observable
                .create(new StopPlayerOnSubscribe(player))
                .cache();
    }

}
