/*
 * Runs queryInventory on client.purchaseFlow, on the subscribing thread, with the flag and lists
 * given at construction, then emits the returned PurchaseRegistry once and completes. A
 * BillingException from the query becomes onError. purchaseFlow must already be set up and not yet
 * disposed.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.PurchaseRegistry;

import java.util.List;
import rx.Observable;
import rx.Subscriber;

/**
 * Queries the inventory of the client's billing client
 */
class QueryInventoryOnSubscribe implements Observable.OnSubscribe<PurchaseRegistry> {
    private final PlayBillingClient client;
    private final boolean queryPurchases;
    private final List<String> skuList;
    private final List<String> knownPurchases;

    QueryInventoryOnSubscribe(PlayBillingClient client, boolean queryPurchases,
                              List<String> skuList, List<String> knownPurchases) {
        this.client = client;
        this.queryPurchases = queryPurchases;
        this.skuList = skuList;
        this.knownPurchases = knownPurchases;
    }

    @Override
    public void call(Subscriber<? super PurchaseRegistry> subscriber) {
        try {
            // The lists are passed as stored references, so their contents are read at
            // subscription time, not when this object is made.
            subscriber.onNext(client.purchaseFlow.queryInventory(queryPurchases, skuList, knownPurchases));
            subscriber.onCompleted();
        } catch (BillingException e) {
            subscriber.onError(e);
        }
    }
}
