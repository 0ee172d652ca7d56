package com.duolingo.testcenter.billing;

import rx.j;

/**
 * Disposes the client's billing client
 */
class DisposeOnSubscribe implements rx.b_2<Void> {
    private final PlayBillingClient client;

    DisposeOnSubscribe(PlayBillingClient client) {
        this.client = client;
    }

    @Override
    public void call(j<? super Void> subscriber) {
        if (client.purchaseFlow != null) {
            client.purchaseFlow.dispose();
            client.purchaseFlow = null;
        }
        subscriber.a();
    }
}
