package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.models.billing.PlayVerifyResponse;

/**
 * Consumes a purchase once the server verified it, emitting both results
 */
class ConsumeVerifiedFunc implements rx.b.f<PlayVerifyResponse, rx.a_2<VerifiedPurchase>> {
    private final PlayBillingClient client;
    private final PlayPurchase purchase;

    ConsumeVerifiedFunc(PlayBillingClient client, PlayPurchase purchase) {
        this.client = client;
        this.purchase = purchase;
    }

    @Override
    public rx.a_2<VerifiedPurchase> call(final PlayVerifyResponse response) {
        return client.consumePurchase(purchase)
                .d(new rx.b.f<BillingError, VerifiedPurchase>() {
                    @Override
                    public VerifiedPurchase call(BillingError consumeResult) {
                        return new VerifiedPurchase(response, consumeResult);
                    }
                });
    }
}
