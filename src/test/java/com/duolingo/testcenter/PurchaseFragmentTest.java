/*
 * Exercises the purchase fragment end to end under Robolectric. setUp attaches a headless fragment
 * to a started activity and connects a separate PlayBillingClient, which the tests use only to
 * fetch product details. Those details are handed to the fragment through startPurchase. Results
 * are then collected from observePurchaseResults by RxAwait, which pumps the main looper until the
 * stream emits, errors or completes.
 */
package com.duolingo.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.duolingo.testcenter.billing.PlayBillingClient;
import com.duolingo.testcenter.billing.PurchaseDetails;
import com.duolingo.testcenter.billing.VerifiedPurchase;
import com.duolingo.testcenter.billing.util.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    private PurchaseFragment fragment;
    private PlayBillingClient client;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new PurchaseFragment();
        // commitNow attaches the fragment synchronously, so it is in place before any test calls
        // startPurchase.
        activity.getFragmentManager().beginTransaction().add(fragment, "purchase").commitNow();
        client = new PlayBillingClient(
                DuoApplication.getInstance().getNetworkClient().getCertService(), activity);
        // Blocks until billing setup emits once; the tests' fetchPurchaseDetails calls rely on a
        // set-up client.
        client.setupClient().toBlocking().single();
    }

    private TestSubscriber<VerifiedPurchase> purchase(PurchaseDetails details) throws Exception {
        // Starts the purchase first and subscribes second; RxAwait then drives the looper so the
        // purchase steps posted to the main thread can run.
        fragment.startPurchase(details);
        return RxAwait.await(fragment.observePurchaseResults());
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        PurchaseDetails details = client.fetchPurchaseDetails("exam").toBlocking().single();
        assertEquals("exam", details.skuDetails.getProductId());
        // Arms BillingClient so that the next purchase flow it handles is paid; it has to come
        // before the purchase call.
        BillingClient.payNextPurchase();
        VerifiedPurchase verified = purchase(details).getOnNextEvents().get(0);
        assertTrue(verified.consumeResult.isSuccess());
        // A fresh BillingClient queries what is owned; zero owned purchases shows the verified
        // purchase was also consumed.
        assertEquals(0, new BillingClient(RuntimeEnvironment.getApplication())
                .queryInventory(true, null, null).getPurchases().size());
    }

    @Test
    public void missingDetailsFailWithoutStartingThePurchase() throws Exception {
        // Null details are expected to arrive as an IOException error event on the results stream,
        // not as a thrown exception.
        assertTrue(purchase(null).getOnErrorEvents().get(0) instanceof IOException);
    }
}
