package com.duolingo.testcenter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.billing.util.BillingException;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.billing.util.PurchaseRegistry;
import com.duolingo.testcenter.billing.util.SkuDetails;
import com.duolingo.testcenter.models.billing.PlayPayloadRequest;
import com.duolingo.testcenter.models.billing.PlayVerifyRequest;
import com.duolingo.testcenter.networking.DuolingoCertService;
import com.duolingo.testcenter.support.AppUtils;
import com.duolingo.testcenter.support.RxTransformers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import rx.Observable;
import timber.log.Timber;

/**
 * A basic client used to access google play billing
 * and manage any related purchase flows
 *
 * <p>Purchases go through {@link #fetchPurchaseDetails}, {@link #startPurchaseFlow}
 * and {@link #verifyPurchase}
 */
public class PlayBillingClient {

    /**
     * The executor used for all async operations
     */
    private final ExecutorService executor
            = Executors.newSingleThreadExecutor(AppUtils.namedThreadFactory("Zebra"));
    /**
     * The service used to fetch payloads and verify purchases
     */
    private final DuolingoCertService certService;
    /**
     * The client used to access the billing service
     */
    BillingClient purchaseFlow;
    /**
     * A context used to access billing apis
     */
    Context context;

    /**
     * Constructor
     * @param certService the network service
     * @param context a context used to access billing
     */
    public PlayBillingClient(DuolingoCertService certService, Context context) {
        // Only the application context is kept, so the client holds no reference to the calling
        // activity. A null context throws here.
        this.certService = certService;
        this.context = context.getApplicationContext();
    }

    /**
     * Returns an observable that sets up the billing client
     * @return an observable emitting the setup result
     */
    public Observable<BillingError> setupClient() {
        // Every wrapped operation shares one single-thread executor, and tasks submitted to it run
        // one at a time in submission order.
        return wrapWithLogging(createSetupObservable(), executor, "setup");
    }

    /**
     * Returns an observable that disposes the billing client
     * @return the cleanup observable
     */
    public Observable<?> disposeClient() {
        // Disposal is wrapped the same way as setup and passes the same executor.
        return wrapWithLogging(Observable.create(new DisposeOnSubscribe(this)), executor, "dispose");
    }

    /**
     * Returns an observable that will emit the verified purchases as a list
     * @param type the value passed on to the verification of each purchase
     * @return an observable emitting the verified purchases
     */
    public Observable<List<VerifiedPurchase>> syncPurchases(
            final String type) {
        // type reaches SyncVerifyFunc, where it is named productId, for each owned purchase that
        // passes the filter.
        return wrapWithLogging(createSyncObservable(type), executor, "sync");
    }

    /**
     * Returns an observable that will emit the details about a purchase constructed from
     * the payload request and play service APIs.
     * @param type the value sent with the payload request
     * @return an observable emitting purchase details
     */
    public Observable<PurchaseDetails> fetchPurchaseDetails(String type) {
        return wrapWithLogging(createPurchaseDetailsObservable(type), executor, "purchase-details");
    }

    /**
     *
     * Initiates a purchase for the provided items
     * @param activity the activity used to parent the purchase flow
     * @param requestCode the request code used to identify purchase activity
     * @param oldSku the SKU that we are replacing, if any
     * @param skuId the SKU ID that we want to purchase
     * @param payload a literal payload/token that is returned to provide additional information
     * @return observable emitting the purchase, and terminating in error on failure
     */
    public Observable<PlayPurchase> startPurchaseFlow(
            final Activity activity,
            final int requestCode,
            final String oldSku,
            final String skuId,
            final String payload) {
        return wrapWithLogging(
                createStartFlowObservable(activity, requestCode, oldSku, skuId, payload)
                , executor, "start-flow");
    }

    /**
     *
     * Handles the result of a purchase flow called from {@link #startPurchaseFlow}
     * @param requestCode request code from the activity result
     * @param resultCode a parameter from activity result
     * @param data bundle from activity result
     * @return an observable emitting whether the result was handled
     */
    public Observable<Boolean> handleActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        // Unlike the other public operations, this one does not go through wrapWithLogging.
        return Observable.create(new ActivityResultOnSubscribe(this, requestCode, resultCode, data));
    }

    /**
     * This will asynchronously verify and consume the purchase
     * @return an observable emitting a verified purchase
     */
    public Observable<VerifiedPurchase> verifyPurchase(final PlayPurchase purchase, final String token) {
        // token may be null; PurchaseFragment passes null.
        return wrapWithLogging(verifyPlayPurchase(purchase, token), executor, "purchase-cb");
    }

    /**
     * Returns an observable that queries the inventory and emits it on success
     * @param queryPurchases if true, purchases will also be queried
     * @param skuList an optional list of additional skus requested
     * @param knownPurchases an optional list of additional purchases
     * @return an observable emitting the inventory
     */
    private Observable<PurchaseRegistry> queryInventory(
            boolean queryPurchases, List<String> skuList, List<String> knownPurchases) {
        return retryThrice(
                Observable.create(new QueryInventoryOnSubscribe(this, queryPurchases, skuList, knownPurchases)));
    }

    /**
     * Returns an observable that will consume the provided purchase
     * @param purchase the purchase to consume
     * @return an observable emitting the error result from the consumption
     */
    Observable<BillingError> consumePurchase(final PlayPurchase purchase) {
        return retryThrice(
                Observable.create(new ConsumeOnSubscribe(this, purchase)));
    }

    /**
     * Returns an observable wrapping an inventory query on the provided Sku
     * @param sku the sku to query
     * @return the observable emitting the details for the inventory Sku
     */
    final Observable<SkuDetails> querySkuDetails(final String sku) {
        // The SKU list always holds exactly this one SKU.
        return this
                .queryInventory(true, Arrays.asList(sku), null)
                .map(new SkuDetailsFunc(this, sku));
    }

    /**
     * Returns an observable that will verify (and consume purchase) in one flow
     *
     * @param purchase the purchase to verify play
     * @param token a secondary token to verify
     * @return an observable which will emit a VerifiedPurchase
     */
    final Observable<VerifiedPurchase> verifyPlayPurchase(final PlayPurchase purchase, final String token) {
        // purchase is dereferenced immediately. A null purchase therefore throws
        // NullPointerException before any observable is returned, even when called through
        // verifyPurchase.
        PlayVerifyRequest request = new PlayVerifyRequest(
                purchase.getPurchaseData(),
                purchase.getSku(),
                purchase.getSignature(),
                token);

        // Only the certService call is wrapped by retryThrice. ConsumeVerifiedFunc is chained
        // outside that wrapper, so a failure there is not retried by it.
        return retryThrice(certService.verifyPlayPurchase(request))
                .flatMap(new ConsumeVerifiedFunc(this, purchase));
    }

    /**
     * Creates an observable used to set up the client
     * @return play setup completion/error observable
     */
    private Observable<BillingError> createSetupObservable() {
        return Observable.create(new SetupOnSubscribe(this));
    }

    /**
     * Returns an observable that requests the payload and emits purchase details for it
     * @param type the value sent with the payload request
     * @return observable emitting the purchase details
     */
    private Observable<PurchaseDetails> createPurchaseDetailsObservable(
            String type) {
        // Request the payload
        return retryThrice(certService.getPlayPayload(new PlayPayloadRequest(type)))
                .flatMap(new PurchaseDetailsFunc(this));
    }

    /**
     * Returns an observable that will verify the purchases in the inventory
     * and emit the results as a list
     * @return sync observable
     */
    private Observable<List<VerifiedPurchase>> createSyncObservable(final String productId) {
        // Purchases are queried with two null lists, so no extra SKUs or known purchases are
        // added.
        return queryInventory(true, null, null)
                .flatMap(new OwnedPurchasesFunc(this))
                .filter(new OwnedPurchaseFilter(this))
                .flatMap(new SyncVerifyFunc(this, productId))
                .toList();
    }

    /**
     * Returns an observable that will perform the actual purchase
     * @param activity the activity used to start the flow
     * @param requestCode the request code of the flow
     * @param oldSku the old item sku, if provided
     * @param skuId the sku id of the item being purchased
     * @param payload a payload returned from the purchase
     * @return observable that emits purchases or errors
     */
    private Observable<PlayPurchase> createStartFlowObservable(
            final Activity activity,
            final int requestCode,
            final String oldSku,
            final String skuId,
            final String payload) {
        return Observable.create(new StartFlowOnSubscribe(this, activity, skuId, requestCode, payload));
    }

    /**
     * Returns the billing error if the provided exception wraps one
     * @param throwable the exception to inspect
     * @return the wrapped error, null otherwise
     */
    public static BillingError extractBillingError(final Throwable throwable) {
        // Any other throwable yields null, and so does null itself, since instanceof is false for
        // null.
        if (throwable instanceof BillingException) {
            return ((BillingException) throwable).getError();
        }
        return null;
    }

    /**
     * Retries the provided observable up to three times on error
     * @param observable the observable to retry upon error
     * @param <T> the type of the observable result
     * @return the new observable
     */
    private static <T> Observable<T> retryThrice(Observable<T> observable) {
        // Every retried call in this class uses the same count of 3 through retryBackoff.
        return RxTransformers.retryBackoff(observable, 3);
    }

    /**
     * Wraps an observable so that it runs through the provided executor, logging the key
     * @param observable the observable created with this flow
     * @param executor the service used to run the observable
     * @param key the key used to track the observable
     * @param <T> the type of the observable stream
     * @return a wrapped observable
     */
    private static <T> Observable<T> wrapWithLogging(Observable<T> observable, final ExecutorService executor, final String key) {
        // The log line is written at wrap time, once per call, whether or not the returned
        // observable is ever subscribed.
        Timber.d("IabClient - wrapping - %s", key);
        return Observable.create(new ExecutorOnSubscribe(executor, key, observable));
    }
}
