package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.ErrorListener;

import rx.j;

/**
 * Creates the client's billing client and emits the setup result
 */
class SetupOnSubscribe implements rx.b_2<BillingError> {
    private final PlayBillingClient client;

    SetupOnSubscribe(PlayBillingClient client) {
        this.client = client;
    }

    @Override
    public void call(final j<? super BillingError> subscriber) {
        client.purchaseFlow = new BillingClient(client.context);
        client.purchaseFlow.startSetup(new ErrorListener() {
            @Override
            public void onError(BillingError error) {
                if (error.isSuccess()) {
                    subscriber.a(error);
                    subscriber.a();
                } else {
                    subscriber.a(new BillingException(error));
                }
            }
        });
    }
}
