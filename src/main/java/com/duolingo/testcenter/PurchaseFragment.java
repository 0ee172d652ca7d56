package com.duolingo.testcenter;

import android.content.Intent;
import android.os.Bundle;

import com.duolingo.testcenter.billing.PlayBillingClient;
import com.duolingo.testcenter.billing.PurchaseDetails;
import com.duolingo.testcenter.billing.VerifiedPurchase;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.BaseFragment;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;
import com.duolingo.testcenter.support.RxTransformers;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

/**
 * A fragment used to control and respond to purchase dialogs for items
 */
public class PurchaseFragment extends BaseFragment {

    /**
     * Subject containing boolean values indicating the current state
     */
    private final BehaviorSubject<Boolean> purchaseInProgressSubject =
            BehaviorSubject.create(false);
    /**
     * Subject that will emit verified purchases
     */
    final BehaviorSubject<VerifiedPurchase> purchaseResults
            = BehaviorSubject.create();
    /**
     * A subscription holder
     */
    final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The billing client used for purchases
     */
    private PlayBillingClient billingClient;

    /**
     * A flag to avoid multiple or conflicting transactions
     */
    private boolean purchaseStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the application context reaches the billing client. Setup starts once per creation,
        // and its subscription joins the others in subscriptions.
        billingClient = new PlayBillingClient(DuoApplication.getInstance().getNetworkClient().getCertService(),
                getActivity().getApplicationContext());
        subscriptions.add(billingClient.setupClient().subscribe(RxTransformers.silentSubscriber()));
    }

    @Override
    public void onDestroy() {
        // Subscriptions are handled before the billing client is disposed. The disposal's own
        // subscription is not added to them.
        subscriptions.clear();
        billingClient.disposeClient().subscribe(RxTransformers.silentSubscriber());
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("Handling: %s - %s - %s", requestCode, resultCode, data != null ? data.getExtras() : null);
        // 4213500 must match the request code passed to startPurchaseFlow below. Results with any
        // other code are only logged.
        if (requestCode == 4213500) {
            billingClient.handleActivityResult(requestCode, resultCode, data)
                    .subscribe(RxTransformers.silentSubscriber());
        }
    }

    /**
     * Returns an observable emitting boolean values that represent the current
     * state of an in-progress purchases
     * @return an observable emitting boolean values
     */
    public Observable<Boolean> observePurchaseInProgress() {
        return purchaseInProgressSubject.asObservable();
    }

    /**
     * Returns an observable emitting purchase results
     * @return an observable emitting purchase results
     */
    public Observable<VerifiedPurchase> observePurchaseResults() {
        return purchaseResults.asObservable();
    }

    /**
     * Starts a purchase for the provided item
     * @param purchaseDetails the details needed to purchase item
     */
    public void startPurchase(final PurchaseDetails purchaseDetails) {
        // purchaseStarted is never cleared in this class, so one fragment instance starts at most
        // one purchase flow. Later calls return silently.
        if (purchaseStarted) {
            return;
        }
        purchaseStarted = true;
        // Mark the purchase as not in progress
        purchaseInProgressSubject.onNext(false);
        // Start the purchase
        subscriptions.add(createPurchaseObservable(purchaseDetails)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PlayPurchase>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("Start purchase completed...");
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "Failed to start purchase");
                        // Start failures go to the same purchaseResults stream as verification
                        // failures, so observers see both through observePurchaseResults.
                        purchaseResults.onError(error);
                    }

                    @Override
                    public void onNext(PlayPurchase playPurchase) {
                        // A purchase returned by the flow is verified next. Nothing reaches
                        // purchaseResults until verification answers.
                        verifyPurchase(playPurchase);
                    }
                }));
    }

    /**
     * Creates an observable wrapping a purchase for the provided item
     * @param purchaseDetails the details needed to purchase item
     * @return an observable emitting the purchase
     */
    private Observable<PlayPurchase> createPurchaseObservable(PurchaseDetails purchaseDetails) {
        Timber.d("Starting in-app purchase: %s", purchaseDetails);
        Observable<PlayPurchase> purchaseObservable;
        // Missing details, response or result produce an IOException error instead of starting the
        // billing flow.
        if (purchaseDetails == null || purchaseDetails.response == null ||
                purchaseDetails.response.getResult() == null) {
            purchaseObservable = Observable
                    .error(new IOException("Failed to fetch details"));
        } else {
            PlayPayloadResponse.PlayPayloadResult playPayload = purchaseDetails.response.getResult();
            final String productId = playPayload.getProductId();
            final String payload = playPayload.getPurchasePayload();
            // This request code is the one onActivityResult checks. oldSku is null.
            purchaseObservable = billingClient.startPurchaseFlow(
                    getActivity(), 4213500, null, productId, payload);
        }
        return purchaseObservable;
    }

    /**
     * Verifies the provided purchase
     * @param purchase the purchase to verify
     */
    private void verifyPurchase(PlayPurchase purchase) {
        // The secondary token is passed as null. Both verification and consumption errors end up
        // in purchaseResults.
        Timber.d("Verifying purchase: %s", purchase);

        // In-progress becomes true only here, after the flow returned a purchase, and not when
        // startPurchase begins.
        purchaseInProgressSubject.onNext(true);

        // Handle purchase callback
        subscriptions.add(billingClient
                .verifyPurchase(purchase, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerifiedPurchase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "Failed to verify or consume purchase");
                        purchaseResults.onError(error);
                    }

                    @Override
                    public void onNext(VerifiedPurchase verifiedPurchase) {
                        purchaseResults.onNext(verifiedPurchase);
                    }
                }));
    }
}
