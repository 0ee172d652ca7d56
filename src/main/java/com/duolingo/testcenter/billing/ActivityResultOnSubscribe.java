package com.duolingo.testcenter.billing;

import android.content.Intent;

import rx.j;

/**
 * Hands an activity result to the client's billing client and emits whether it was handled
 */
class ActivityResultOnSubscribe implements rx.b_2<Boolean> {
    private final PlayBillingClient client;
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    ActivityResultOnSubscribe(PlayBillingClient client, int requestCode, int resultCode, Intent data) {
        this.client = client;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void call(j<? super Boolean> subscriber) {
        subscriber.a(client.purchaseFlow.handleActivityResult(requestCode, resultCode, data));
        subscriber.a();
    }
}
