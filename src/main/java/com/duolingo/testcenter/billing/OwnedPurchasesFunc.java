package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.billing.util.PurchaseRegistry;

import rx.Observable;

/**
 * Emits each purchase owned in an inventory
 */
class OwnedPurchasesFunc implements rx.b.f<PurchaseRegistry, rx.a_2<PlayPurchase>> {
    OwnedPurchasesFunc(PlayBillingClient client) {
        // Asks nothing of the client
    }

    @Override
    public rx.a_2<PlayPurchase> call(PurchaseRegistry registry) {
        return rx.a_2.a(Observable.from(registry.getPurchases()));
    }
}
