/*
 * Drives PlayBillingClient through buying, verifying, syncing and consuming. buy asks the server
 * for the exam product's purchase payload and arms BillingClient to pay the next purchase. It then
 * starts the flow with either that payload or a made-up one. ownedPurchases counts what the
 * client's purchaseFlow still holds, which shows whether a purchase was consumed.
 */
package com.duolingo.testcenter.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.billing.util.PlayPurchase;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class PlayBillingClientTest {

    private PlayBillingClient client;

    @Before
    public void setUp() {
        client = new PlayBillingClient(DuoApplication.getInstance().getNetworkClient().getCertService(),
                RuntimeEnvironment.getApplication());
        client.setupClient().toBlocking().single();
    }

    /** A paid purchase of the exam product, carrying a payload the server issued (or not). */
    private PlayPurchase buy(boolean issuedPayload) {
        PlayPayloadResponse.PlayPayloadResult result =
                client.fetchPurchaseDetails("exam").toBlocking().single().response.getResult();
        BillingClient.payNextPurchase();
        // The product id comes from the server's result; "forged" takes the place of the issued
        // payload so that server verification rejects the purchase.
        return client.startPurchaseFlow(null, 1, null, result.getProductId(),
                issuedPayload ? result.getPurchasePayload() : "forged").toBlocking().single();
    }

    private int ownedPurchases() throws Exception {
        return client.purchaseFlow.queryInventory(true, null, null).getPurchases().size();
    }

    @Test
    public void syncVerifiesAndConsumesOwnedPurchases() throws Exception {
        buy(true);
        // syncPurchases is expected to verify and consume each owned exam purchase: one bought
        // item yields one verified purchase and an empty inventory.
        List<VerifiedPurchase> verified = client.syncPurchases("exam").toBlocking().single();
        assertEquals(1, verified.size());
        assertEquals(0, ownedPurchases());
    }

    @Test
    public void purchaseFailingVerificationIsNotConsumed() throws Exception {
        PlayPurchase purchase = buy(false);
        try {
            client.verifyPurchase(purchase, null).toBlocking().single();
            throw new AssertionError("verified");
        } catch (RetrofitError e) {
            // The server rejects an unissued payload with HTTP 403, which arrives as a
            // RetrofitError.
            assertEquals(403, e.getResponse().getStatus());
        }
        // A purchase that fails verification stays owned.
        assertEquals(1, ownedPurchases());
        // It can still be consumed afterwards, so failed verification leaves it usable.
        client.consumePurchase(purchase).toBlocking().single();
    }

    @Test
    public void consumptionFailureFailsTheVerifiedPurchase() {
        PlayPurchase purchase = buy(true);
        // Consuming first means that the consume step run by verifyPurchase meets an item that is
        // no longer owned.
        client.consumePurchase(purchase).toBlocking().single();
        try {
            client.verifyPurchase(purchase, null).toBlocking().single();
            throw new AssertionError("verified");
        } catch (RuntimeException e) {
            // The billing error is the cause of the thrown RuntimeException; extractBillingError
            // reads its response code, expected to be ITEM_NOT_OWNED.
            assertEquals(BillingClient.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    PlayBillingClient.extractBillingError(e.getCause()).getResponse());
        }
    }
}
