package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.billing.util.SkuDetails;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;

/**
 * A POJO used to transfer detail and sku info for purchase flows
 */
public class PurchaseDetails {

    public final PlayPayloadResponse response;
    public final SkuDetails payload;

    /**
     * response takes the playPayload argument and payload takes the SKU details. PurchaseFragment
     * reads only response.
     */
    public PurchaseDetails(PlayPayloadResponse playPayload, SkuDetails payload) {
        this.response = playPayload;
        this.payload = payload;
    }
}
