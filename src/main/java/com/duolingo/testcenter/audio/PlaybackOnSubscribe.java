package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;
import timber.log.Timber;

/**
 * Follows a started player: emits its progress every PROGRESS_DELAY_MS, completes when playback
 * completes and ends with a MediaPlayerException when the player reports an error.
 */
class PlaybackOnSubscribe implements rx.b_2<PlayerProgress> {

    static final int PROGRESS_DELAY_MS = 100;

    private final MediaPlayer mediaPlayer;

    PlaybackOnSubscribe(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void call(final rx.j<? super PlayerProgress> subscriber) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Timber.d("Playback completed");
                subscriber.a();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                subscriber.a(new MediaPlayerException(mp, what, extra));
                return true;
            }
        });
        subscriber.add(MediaPlayers.awaitCompletionAfterDelay(mediaPlayer, PROGRESS_DELAY_MS)
                .b(new rx.j<PlayerProgress>() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(Throwable e) {
                        // The player can be released between two ticks; progress just stops.
                        Timber.i(e, "Playback progress stopped");
                    }

                    @Override
                    public void a(PlayerProgress progress) {
                        subscriber.a(progress);
                    }
                }));
    }
}
