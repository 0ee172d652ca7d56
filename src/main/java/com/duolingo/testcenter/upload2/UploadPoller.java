/*
 * Polls the server for an exam's upload status on a private single-thread scheduler, once every
 * ten minutes and for at most three hours. Each tick is paired with the next item of the caller's
 * observable, so a poll happens only when both have produced a value, and a null item from the
 * caller yields a null status that ends polling. Polling also stops on the first final status,
 * after the timeout, or when either source completes; the returned Subscription lets the caller
 * stop it earlier.
 */
package com.duolingo.testcenter.upload2;

import com.duolingo.testcenter.networking.NetworkClient;
import com.duolingo.testcenter.support.RxTransformers;
import com.duolingo.testcenter.upload2.UploadManager.UploadStatus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

class UploadPoller {

    public UploadPoller(final NetworkClient apiClient) {
        this.apiClient = apiClient;
        // One thread per poller is used for the interval ticks.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public Subscription pollUploadStatus(final String examId, Observable<UploadStatus> doWhilePolling) {
        // one status request per poll interval, paired with the given statuses
        Observable<UploadStatus> statusPoller = Observable.zip(
            Observable.interval(pollIntervalMillis, pollIntervalMillis, TimeUnit.MILLISECONDS, Schedulers.from(scheduler)),
            doWhilePolling,
            (Long tick, UploadStatus uploadStatus) -> uploadStatus == null ? null : apiClient.getUploadStatus(examId)
        );

        // give up after the timeout
        return statusPoller.takeUntil(Observable.timer(timeoutMillis, TimeUnit.MILLISECONDS))
                .takeUntil((UploadStatus status) -> status == null || status.isFinal())
                .subscribe(RxTransformers.silentSubscriber());
    }

    /**
     * The first tick comes after one full interval, not immediately.
     */
    final static private long pollIntervalMillis = TimeUnit.MINUTES.toMillis(10);
    /**
     * With ten-minute ticks, at most eighteen polls fit in the three hours.
     */
    final static private long timeoutMillis = TimeUnit.HOURS.toMillis(3);
    private final ScheduledExecutorService scheduler;
    final NetworkClient apiClient;
}
