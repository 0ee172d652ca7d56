/*
 * Maps each owned PlayPurchase to the Observable from client.verifyPlayPurchase for the product id
 * fixed at construction; because it returns an Observable, it can serve as a flatMap step.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.PlayPurchase;
import rx.Observable;
import rx.functions.Func1;

/**
 * Verifies (and consumes) an owned purchase
 */
class SyncVerifyFunc implements Func1<PlayPurchase, Observable<VerifiedPurchase>> {
    private final PlayBillingClient client;
    private final String productId;

    SyncVerifyFunc(PlayBillingClient client, String productId) {
        this.client = client;
        this.productId = productId;
    }

    @Override
    public Observable<VerifiedPurchase> call(PlayPurchase purchase) {
        return client.verifyPlayPurchase(purchase, productId);
    }
}
