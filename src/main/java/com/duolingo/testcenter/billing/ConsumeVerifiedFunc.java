/*
 * For the server's PlayVerifyResponse, consumes the stored purchase through client.consumePurchase
 * and pairs each consume result with that response in a VerifiedPurchase.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.models.billing.PlayVerifyResponse;
import rx.Observable;
import rx.functions.Func1;

/**
 * Consumes a purchase once the server verified it, emitting both results
 */
class ConsumeVerifiedFunc implements Func1<PlayVerifyResponse, Observable<VerifiedPurchase>> {
    private final PlayBillingClient client;
    private final PlayPurchase purchase;

    ConsumeVerifiedFunc(PlayBillingClient client, PlayPurchase purchase) {
        this.client = client;
        this.purchase = purchase;
    }

    @Override
    public Observable<VerifiedPurchase> call(final PlayVerifyResponse response) {
        // The purchase is consumed only after a verify response has arrived. An error from
        // consumePurchase passes through map unchanged, so in that case no VerifiedPurchase is
        // emitted.
        return client.consumePurchase(purchase)
                .map(new Func1<BillingError, VerifiedPurchase>() {
                    @Override
                    public VerifiedPurchase call(BillingError consumeResult) {
                        return new VerifiedPurchase(response, consumeResult);
                    }
                });
    }
}
