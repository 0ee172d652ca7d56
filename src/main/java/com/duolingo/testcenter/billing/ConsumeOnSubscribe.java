package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.PlayPurchase;

import rx.j;

/**
 * Consumes a purchase through the client's billing client
 */
class ConsumeOnSubscribe implements rx.b_2<BillingError> {
    private final PlayBillingClient client;
    private final PlayPurchase purchase;

    ConsumeOnSubscribe(PlayBillingClient client, PlayPurchase purchase) {
        this.client = client;
        this.purchase = purchase;
    }

    @Override
    public void call(j<? super BillingError> subscriber) {
        try {
            client.purchaseFlow.consume(purchase);
            subscriber.a(new BillingError(BillingClient.BILLING_RESPONSE_RESULT_OK, "Successful consume"));
            subscriber.a();
        } catch (BillingException e) {
            subscriber.a(e);
        }
    }
}
