/*
 * Flattens a PurchaseRegistry into one emission per purchase from getPurchases, in its iteration
 * order; a registry with no purchases gives a stream that completes at once.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.billing.util.PurchaseRegistry;

import rx.Observable;
import rx.functions.Func1;

/**
 * Emits each purchase owned in an inventory
 */
class OwnedPurchasesFunc implements Func1<PurchaseRegistry, Observable<PlayPurchase>> {
    OwnedPurchasesFunc(PlayBillingClient client) {
        // Asks nothing of the client
    }

    @Override
    public Observable<PlayPurchase> call(PurchaseRegistry registry) {
        return Observable.from(registry.getPurchases());
    }
}
