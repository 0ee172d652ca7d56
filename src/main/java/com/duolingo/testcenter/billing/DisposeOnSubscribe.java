/*
 * Disposes client.purchaseFlow and sets it to null, then completes without emitting anything.
 */
package com.duolingo.testcenter.billing;

import rx.Observable;
import rx.Subscriber;

/**
 * Disposes the client's billing client
 */
class DisposeOnSubscribe implements Observable.OnSubscribe<Void> {
    private final PlayBillingClient client;

    DisposeOnSubscribe(PlayBillingClient client) {
        this.client = client;
    }

    @Override
    public void call(Subscriber<? super Void> subscriber) {
        // Because of the null check, a second dispose, or a dispose before setup, only completes.
        if (client.purchaseFlow != null) {
            client.purchaseFlow.dispose();
            client.purchaseFlow = null;
        }
        subscriber.onCompleted();
    }
}
