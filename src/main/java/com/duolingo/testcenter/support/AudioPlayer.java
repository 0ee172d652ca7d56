/*
 * Plays audio for a URL, preferring a cached or freshly downloaded file. The download races a
 * timer; whichever emits first supplies the file, or null when the timer wins, to
 * playFileWithFallback, which plays the file and, on playback error, switches to a playback built
 * from the URL itself. Progress is produced on the io scheduler and delivered on the Android main
 * thread.
 */
package com.duolingo.testcenter.support;

import android.content.Context;
import android.media.AudioManager;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.audio.AudioPlayback;
import com.duolingo.testcenter.audio.PlayerProgress;
import com.duolingo.testcenter.networking.DownloadManager;

import java.io.File;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class AudioPlayer {
    /**
     * Default race window for playAudio: if no file arrives within 3000 ms, playback proceeds
     * without one.
     */
    private static final long TIMEOUT_MILLIS = 3000; // 3 secs

    public static Observable<PlayerProgress> playAudio(Context appContext, String audioUrl) {
        return playAudioWithTimeout(appContext, audioUrl, TIMEOUT_MILLIS);
    }

    public static Observable<PlayerProgress> playAudioWithTimeout(final Context appContext, final String audioUrl, long timeoutMillis) {
        // The cache location and download manager come from the application singleton, not from
        // appContext.
        File cachedFile = AudioFileCache.getCachedFile(DuoApplication.getInstance(), audioUrl);
        DownloadManager downloadManager = DuoApplication.getInstance().getNetworkClient().getDownloadManager();

        // Emits a single null after the delay, signalling the timeout to the flatMap below.
        Observable<File> downloadTimeout = Observable
                .timer(timeoutMillis, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, File>() {
                    @Override
                    public File call(Long aLong) {
                        Timber.d("Download timed out");
                        return null;
                    }
                });

        // ambWith keeps only the first source to emit and drops the other, so a file already on
        // disk, emitted at once, normally beats the timer.
        return downloadAudio(audioUrl, cachedFile, downloadManager)
                .ambWith(downloadTimeout)
                .flatMap(new Func1<File, Observable<PlayerProgress>>() {
                       @Override
                       public Observable<PlayerProgress> call(File file) {
                           return playFileWithFallback(appContext, file, audioUrl);
                       }
                   }
                );
    }

    public static Observable<File> downloadAudio(final String url, final File file, final DownloadManager downloadManager) {
        return Observable.just(url)
                .flatMap(new Func1<String, Observable<? extends File>>() {
                    @Override
                    public Observable<File> call(String audioUrl) {
                        // Wrapping in just(url).flatMap defers the exists check to subscription
                        // time instead of call time.
                        return file.exists() ? Observable.just(file) : downloadManager.download(audioUrl, file);
                    }
                });
    }

    public static Observable<PlayerProgress> playFileWithFallback(Context appContext, final File file, final String audioUrl) {
        Observable<PlayerProgress> filePlay = AudioPlayback
                .fromFile(file)
                .setAudioFocusGain(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                .withAudioFocus(appContext, null)
                .play();

        // With no URL, a playback error reaches the subscriber unchanged.
        if(audioUrl != null) {
            final Observable<PlayerProgress> audioPlay = AudioPlayback
                    .fromAsset(audioUrl, appContext)
                    .setAudioFocusGain(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .withAudioFocus(appContext, null)
                    .play();

            filePlay = filePlay
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends PlayerProgress>>() {
                        @Override
                        public Observable<? extends PlayerProgress> call(Throwable throwable) {
                            Timber.i(throwable, "Failed to playback from file, falling back to network");
                            return audioPlay;
                        }
                    });
        }

        // Logs a null path when the timeout supplied no file.
        Timber.i("Attempting to play audio: %s :: %s", file != null ? file.getPath() : null, audioUrl);

        // Playback work subscribes on io, and progress reaches observers on the main thread.
        return filePlay
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
