package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.PlayPurchase;

/**
 * Verifies (and consumes) an owned purchase
 */
class SyncVerifyFunc implements rx.b.f<PlayPurchase, rx.a_2<VerifiedPurchase>> {
    private final PlayBillingClient client;
    private final String productId;

    SyncVerifyFunc(PlayBillingClient client, String productId) {
        this.client = client;
        this.productId = productId;
    }

    @Override
    public rx.a_2<VerifiedPurchase> call(PlayPurchase purchase) {
        return client.verifyPlayPurchase(purchase, productId);
    }
}
