package com.duolingo.testcenter.billing;

import java.util.concurrent.ExecutorService;

import rx.j;
import timber.log.Timber;

/**
 * Subscribes to the wrapped observable on the provided executor, logging the key
 */
class ExecutorOnSubscribe<T> implements rx.b_2<T> {
    private final ExecutorService executor;
    private final String key;
    private final rx.a_2<T> observable;

    ExecutorOnSubscribe(ExecutorService executor, String key, rx.a_2<T> observable) {
        this.executor = executor;
        this.key = key;
        this.observable = observable;
    }

    @Override
    public void call(final j<? super T> subscriber) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Timber.d("IabClient - running - %s", key);
                observable.unsafeSubscribe(subscriber);
            }
        });
    }
}
