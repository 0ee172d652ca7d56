/*
 * Bundles purchase data, SKU, signature and token in fields fixed at construction, with no
 * getters.
 */
package com.duolingo.testcenter.models.billing;

/**
 * Sends a Play purchase to the cert server for verification
 */
public class PlayVerifyRequest {
    private final String purchaseData;
    private final String sku;
    private final String signature;
    private final String token;

    /**
     * The order is data, sku, signature, token; all four are Strings, so a swapped argument still
     * compiles.
     */
    public PlayVerifyRequest(String purchaseData, String sku, String signature, String token) {
        this.purchaseData = purchaseData;
        this.sku = sku;
        this.signature = signature;
        this.token = token;
    }
}
