/*
 * Maps a PurchaseRegistry to the SkuDetails of the one SKU fixed at construction by calling
 * registry.getSku with it, so one instance can be applied to any number of registries.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.PurchaseRegistry;
import com.duolingo.testcenter.billing.util.SkuDetails;
import rx.functions.Func1;

/**
 * Picks the details of one SKU from an inventory
 */
class SkuDetailsFunc implements Func1<PurchaseRegistry, SkuDetails> {
    private final String sku;

    SkuDetailsFunc(PlayBillingClient client, String sku) {
        this.sku = sku;
    }

    @Override
    public SkuDetails call(PurchaseRegistry registry) {
        return registry.getSku(sku);
    }
}
