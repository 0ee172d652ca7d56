package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.SkuDetails;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;

/**
 * Joins a payload response with the SKU details of its product
 */
class PurchaseDetailsFunc implements rx.b.f<PlayPayloadResponse, rx.a_2<PurchaseDetails>> {
    private final PlayBillingClient client;

    PurchaseDetailsFunc(PlayBillingClient client) {
        this.client = client;
    }

    @Override
    public rx.a_2<PurchaseDetails> call(final PlayPayloadResponse response) {
        return client.querySkuDetails(response.getResult().getProductId())
                .d(new rx.b.f<SkuDetails, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails call(SkuDetails skuDetails) {
                        return new PurchaseDetails(response, skuDetails);
                    }
                });
    }
}
