/*
 * Calls consume on client.purchaseFlow when subscribed. When that call returns, it emits a
 * BillingError carrying the OK response code and completes. Only a BillingException is caught, and
 * it goes to onError instead.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import rx.Observable;
import rx.Subscriber;

/**
 * Consumes a purchase through the client's billing client
 */
class ConsumeOnSubscribe implements Observable.OnSubscribe<BillingError> {
    private final PlayBillingClient client;
    private final PlayPurchase purchase;

    ConsumeOnSubscribe(PlayBillingClient client, PlayPurchase purchase) {
        this.client = client;
        this.purchase = purchase;
    }

    @Override
    public void call(Subscriber<? super BillingError> subscriber) {
        try {
            client.purchaseFlow.consume(purchase);
            subscriber.onNext(new BillingError(BillingClient.BILLING_RESPONSE_RESULT_OK, "Successful consume"));
            subscriber.onCompleted();
        } catch (BillingException e) {
            subscriber.onError(e);
        }
    }
}
