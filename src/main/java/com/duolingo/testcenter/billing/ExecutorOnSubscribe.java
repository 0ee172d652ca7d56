/*
 * Returns as soon as the task is queued; the wrapped observable is subscribed later on an executor
 * thread, so all its work and events happen there. The key only labels the log line.
 */
package com.duolingo.testcenter.billing;

import java.util.concurrent.ExecutorService;

import rx.Observable;
import rx.Subscriber;
import timber.log.Timber;

/**
 * Subscribes to the wrapped observable on the provided executor, logging the key
 */
class ExecutorOnSubscribe<T> implements Observable.OnSubscribe<T> {
    private final ExecutorService executor;
    private final String key;
    private final Observable<T> observable;

    ExecutorOnSubscribe(ExecutorService executor, String key, Observable<T> observable) {
        this.executor = executor;
        this.key = key;
        this.observable = observable;
    }

    @Override
    public void call(final Subscriber<? super T> subscriber) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Timber.d("IabClient - running - %s", key);
                // unsafeSubscribe hands events to this subscriber directly, without wrapping it
                // again in a SafeSubscriber as subscribe would.
                observable.unsafeSubscribe(subscriber);
            }
        });
    }
}
