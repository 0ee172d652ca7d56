package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.SkuDetails;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;

/**
 * A POJO used to transfer detail and sku info for purchase flows
 */
public class PurchaseDetails {

    public final PlayPayloadResponse response;
    public final SkuDetails skuDetails;

    /**
     * PurchaseFragment reads only response.
     */
    public PurchaseDetails(PlayPayloadResponse response, SkuDetails skuDetails) {
        this.response = response;
        this.skuDetails = skuDetails;
    }
}
