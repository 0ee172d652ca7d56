/*
 * Wraps one purchase flow as an Observable: each subscription calls launchPurchaseFlow on the
 * client's purchaseFlow and turns its single listener callback into Rx events.
 */
package com.duolingo.testcenter.billing;

import android.app.Activity;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.billing.util.PurchaseResultListener;
import rx.Observable;
import rx.Subscriber;

/**
 * Starts a purchase flow and emits the purchase, or the BillingError as a BillingException
 */
class StartFlowOnSubscribe implements Observable.OnSubscribe<PlayPurchase> {
    private final PlayBillingClient client;
    private final Activity activity;
    private final String skuId;
    private final int requestCode;
    private final String payload;

    StartFlowOnSubscribe(PlayBillingClient client, Activity activity, String skuId,
                         int requestCode, String payload) {
        this.client = client;
        this.activity = activity;
        this.skuId = skuId;
        this.requestCode = requestCode;
        this.payload = payload;
    }

    @Override
    public void call(final Subscriber<? super PlayPurchase> subscriber) {
        client.purchaseFlow.launchPurchaseFlow(activity, skuId, BillingClient.ITEM_TYPE_INAPP,
                requestCode, new PurchaseResultListener() {
                    @Override
                    public void onResult(BillingError error, PlayPurchase purchase) {
                        // A success emits the purchase and then completes, so a subscriber sees
                        // exactly one item; any other response ends the stream with onError and a
                        // BillingException carrying the BillingError.
                        if (error.isSuccess()) {
                            subscriber.onNext(purchase);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new BillingException(error));
                        }
                    }
                }, payload);
    }
}
