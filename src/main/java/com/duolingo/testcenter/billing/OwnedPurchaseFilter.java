/*
 * Lets through purchases whose item type equals BillingClient.ITEM_TYPE_INAPP and drops all
 * others. The constant sits on the left of equals, so a purchase with a null item type is dropped
 * rather than throwing.
 */
package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import rx.functions.Func1;

/**
 * Keeps the owned purchases that are in-app items, the ones verified and consumed
 */
class OwnedPurchaseFilter implements Func1<PlayPurchase, Boolean> {
    OwnedPurchaseFilter(PlayBillingClient client) {
        // Asks nothing of the client
    }

    @Override
    public Boolean call(PlayPurchase purchase) {
        return BillingClient.ITEM_TYPE_INAPP.equals(purchase.getItemType());
    }
}
