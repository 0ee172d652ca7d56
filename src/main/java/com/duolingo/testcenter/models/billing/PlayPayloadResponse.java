/*
 * With no setters, its fields come only from deserialization; a missing result makes getResult
 * return null, and missing fields inside it read as null.
 */
package com.duolingo.testcenter.models.billing;

/**
 * The cert server's answer to a payload request
 */
public class PlayPayloadResponse {
    private PlayPayloadResult result;

    public PlayPayloadResult getResult() {
        return result;
    }

    /**
     * The product to buy and the payload the purchase carries back to the server
     */
    public static class PlayPayloadResult {
        private String productId;
        private String purchasePayload;

        public String getProductId() {
            return productId;
        }

        public String getPurchasePayload() {
            return purchasePayload;
        }
    }
}
