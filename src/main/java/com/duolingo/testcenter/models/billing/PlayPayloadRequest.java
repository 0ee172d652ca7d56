/*
 * Carries only the product type, fixed at construction, with no getter.
 */
package com.duolingo.testcenter.models.billing;

/**
 * Asks the cert server for the purchase payload of a product type
 */
public class PlayPayloadRequest {
    private final String type;

    public PlayPayloadRequest(String type) {
        this.type = type;
    }
}
