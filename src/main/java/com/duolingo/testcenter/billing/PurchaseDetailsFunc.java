/*
 * Reads the product id from the payload response's result and queries its SKU details through the
 * client. Each SkuDetails emitted is paired with that same response in a PurchaseDetails.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.SkuDetails;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;
import rx.Observable;
import rx.functions.Func1;

/**
 * Joins a payload response with the SKU details of its product
 */
class PurchaseDetailsFunc implements Func1<PlayPayloadResponse, Observable<PurchaseDetails>> {
    private final PlayBillingClient client;

    PurchaseDetailsFunc(PlayBillingClient client) {
        this.client = client;
    }

    @Override
    public Observable<PurchaseDetails> call(final PlayPayloadResponse response) {
        // response is final, so the inner map can pair it with the details; an error from
        // querySkuDetails reaches the subscriber with no PurchaseDetails emitted.
        return client.querySkuDetails(response.getResult().getProductId())
                .map(new Func1<SkuDetails, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails call(SkuDetails skuDetails) {
                        return new PurchaseDetails(response, skuDetails);
                    }
                });
    }
}
