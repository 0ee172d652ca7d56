/*
 * Turns a started MediaPlayer's listeners into Rx events: the completion listener completes the
 * subscriber, the error listener ends it with an error, and a progress stream from MediaPlayers is
 * passed on as onNext.
 */
package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import rx.Observable;
import rx.Subscriber;
import timber.log.Timber;

/**
 * Follows a started player: emits its progress every PROGRESS_DELAY_MS, completes when playback
 * completes and ends with a MediaPlayerException when the player reports an error.
 */
class PlaybackOnSubscribe implements Observable.OnSubscribe<PlayerProgress> {

    /**
     * At 100 ms, a three-second clip gives about thirty progress readings.
     */
    static final int PROGRESS_DELAY_MS = 100;

    private final MediaPlayer mediaPlayer;

    PlaybackOnSubscribe(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void call(final Subscriber<? super PlayerProgress> subscriber) {
        // Setting these listeners replaces any set earlier on this player, so only the latest
        // subscriber hears completion and errors.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Timber.d("Playback completed");
                subscriber.onCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                subscriber.onError(new MediaPlayerException(mp, what, extra));
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });
        // Adding the progress subscription to the subscriber stops the ticks when the playback is
        // unsubscribed.
        subscriber.add(MediaPlayers.awaitCompletionAfterDelay(mediaPlayer, PROGRESS_DELAY_MS)
                .subscribe(new Subscriber<PlayerProgress>() {
                    // The outer stream ends only through the player's listeners, never when the
                    // progress stream completes.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The player can be released between two ticks; progress just stops.
                        Timber.i(e, "Playback progress stopped");
                    }

                    @Override
                    public void onNext(PlayerProgress progress) {
                        subscriber.onNext(progress);
                    }
                }));
    }
}
