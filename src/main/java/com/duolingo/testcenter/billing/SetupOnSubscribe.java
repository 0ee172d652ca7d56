/*
 * Replaces client.purchaseFlow with a new BillingClient built on client.context and starts its
 * setup. The stream ends only when the setup listener is called: on success it emits the result
 * and completes, otherwise it fails with a BillingException carrying that result.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.ErrorListener;
import rx.Observable;
import rx.Subscriber;

/**
 * Creates the client's billing client and emits the setup result
 */
class SetupOnSubscribe implements Observable.OnSubscribe<BillingError> {
    private final PlayBillingClient client;

    SetupOnSubscribe(PlayBillingClient client) {
        this.client = client;
    }

    @Override
    public void call(final Subscriber<? super BillingError> subscriber) {
        // purchaseFlow is assigned before setup reports back, so it is non-null even when setup
        // later fails.
        client.purchaseFlow = new BillingClient(client.context);
        client.purchaseFlow.startSetup(new ErrorListener() {
            @Override
            public void onError(BillingError error) {
                // The listener receives a BillingError for success too; isSuccess decides which Rx
                // event it becomes.
                if (error.isSuccess()) {
                    subscriber.onNext(error);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new BillingException(error));
                }
            }
        });
    }
}
