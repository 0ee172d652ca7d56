package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.BillingError;
import com.duolingo.testcenter.models.billing.PlayVerifyResponse;

/**
 * A container used to transfer the verification response from verifying
 * a purchase
 */
public class VerifiedPurchase  {
    /**
     * The response issued when the purchase was verified
     */
    public final PlayVerifyResponse playResponse;
    /**
     * The result issued when the purchase was consumed
     */
    public final BillingError consumeResult;

    /**
     * Constructor
     * @param playResponse the verify response
     * @param consumeResult the consume response
     */
    public VerifiedPurchase(PlayVerifyResponse playResponse, BillingError consumeResult) {
        // Both fields are final and set only here. PurchaseFragment emits this object unchanged to
        // its purchaseResults observers.
        this.playResponse = playResponse;
        this.consumeResult = consumeResult;
    }
}
