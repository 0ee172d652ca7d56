package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.PurchaseRegistry;
import com.duolingo.testcenter.billing.util.SkuDetails;

/**
 * Picks the details of one SKU from an inventory
 */
class SkuDetailsFunc implements rx.b.f<PurchaseRegistry, SkuDetails> {
    private final String sku;

    SkuDetailsFunc(PlayBillingClient client, String sku) {
        this.sku = sku;
    }

    @Override
    public SkuDetails call(PurchaseRegistry registry) {
        return registry.getSku(sku);
    }
}
