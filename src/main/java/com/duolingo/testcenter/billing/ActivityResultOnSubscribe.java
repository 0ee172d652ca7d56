/*
 * Passes the three activity-result values to client.purchaseFlow.handleActivityResult at
 * subscription time and emits its answer once. SetupOnSubscribe sets purchaseFlow and
 * DisposeOnSubscribe sets it to null, so this must run between the two.
 */
package com.duolingo.testcenter.billing;

import android.content.Intent;
import rx.Observable;
import rx.Subscriber;

/**
 * Hands an activity result to the client's billing client and emits whether it was handled
 */
class ActivityResultOnSubscribe implements Observable.OnSubscribe<Boolean> {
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
    public void call(Subscriber<? super Boolean> subscriber) {
        subscriber.onNext(client.purchaseFlow.handleActivityResult(requestCode, resultCode, data));
        subscriber.onCompleted();
    }
}
