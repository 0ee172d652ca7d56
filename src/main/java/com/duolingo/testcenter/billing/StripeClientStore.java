package com.duolingo.testcenter.billing;

import android.content.Context;

import com.duolingo.testcenter.managers.PreferencesManager;

import java.util.UUID;

/**
 * Stores stripe resources for a client in preferences
 */
class StripeClientStore extends PreferencesManager {
    /**
     * Stores the most recently fetched key
     */
    private String cachedKey;

    /**
     * Constructor
     * @param context context used to access preferences
     */
    StripeClientStore(Context context) {
        super(context);
    }

    @Override
    public String getPreferencesName() {
        // Changing this name orphans the stored idempotent key and the stored charge request.
        return "com.duolingo.testcenter.billing.stripe_client";
    }

    /**
     * Returns an idempotent key for a request, generating and storing
     * a new one when none is stored
     *
     * @param regenerate if true, the stored key will be updated
     * @return an idempotent key
     */
    String resolveIdempotentKey(boolean regenerate) {
        String key;
        // Fetch from storage
        if (cachedKey != null && !regenerate) {
            key = cachedKey;
        } else {
            key = getString("idempotent_key", null);
            // Generate and store if required
            if (key == null || regenerate) {
                key = UUID.randomUUID().toString();
                putString("idempotent_key", key);
            }
            // The key from this branch is cached, so later non-regenerating calls return it
            // without reading preferences.
            cachedKey = key;
        }
        return key;
    }

    /**
     * Saves the provided charge request, or clears it when null
     * @param chargeRequest the charge request
     */
    void saveChargeRequest(StripeClient.ChargeRequest chargeRequest) {
        String serializedRequest = null;
        if (chargeRequest != null) {
            serializedRequest = chargeRequest.serialize();
        }
        // A null request is saved as a null string rather than being serialized.
        putString("charge_request", serializedRequest);
    }

    /**
     * Returns the saved charge request, if it exists.
     * @return the saved request if any
     */
    final StripeClient.ChargeRequest loadChargeRequest() {
        // A missing entry yields null without attempting deserialization.
        String serializedRequest = getString("charge_request", null);
        StripeClient.ChargeRequest deserializedRequest = null;
        if (serializedRequest != null) {
            deserializedRequest = StripeClient.ChargeRequest.deserialize(
                    serializedRequest,
                    StripeClient.ChargeRequest.class);
        }
        return deserializedRequest;
    }
}
