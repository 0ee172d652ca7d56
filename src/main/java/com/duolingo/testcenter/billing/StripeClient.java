/*
 * Keeps at most one charge request and sends card charges through it. charge reuses or replaces
 * the ChargeRequestHandler, makeChargeRequest does the network call, and persistState writes the
 * current request to StripeClientStore. The constructor reloads that stored request, so after a
 * restart a charge for the same session resumes it rather than building a new one.
 */
package com.duolingo.testcenter.billing;

import android.content.Context;

import com.duolingo.testcenter.models.billing.StripeChargeResponse;
import com.duolingo.testcenter.networking.DuolingoCertService;
import com.duolingo.testcenter.networking.NetworkClient;
import rx.Observable;

/**
 * A client charging cards through the cert service. The charge request in progress is stored,
 * so a charge is sent once: a stored result is replayed, a started request is not sent again.
 */
public class StripeClient {

    private final DuolingoCertService certService;
    private final StripeClientStore store;
    /**
     * The handler of the current charge request, if any
     */
    private ChargeRequestHandler handler;

    /**
     * Constructor, resuming a stored charge request
     * @param certService the network service
     * @param context a context used to access preferences
     */
    public StripeClient(DuolingoCertService certService, Context context) {
        this.certService = certService;
        // The store is given the application context, never the passed context itself.
        this.store = new StripeClientStore(context.getApplicationContext());
        ChargeRequest storedRequest = store.loadChargeRequest();
        if (storedRequest != null) {
            handler = new ChargeRequestHandler(storedRequest, this);
        }
    }

    /**
     * Charges a card for a session. The stored request of the same session is resumed instead.
     * @return an observable emitting the charge response
     */
    public Observable<StripeChargeResponse> charge(String sessionId, String card, String currencyCountry) {
        // Only a charge for another session replaces the current request. With a current request
        // for session "s1", charge("s2", ...) builds a new request, while charge("s1", ...)
        // returns the same handler and ignores the card and currency passed this time.
        if (handler == null || !sessionId.equals(handler.request.sessionId)) {
            ChargeRequest request = new ChargeRequest(sessionId, card, currencyCountry,
                    store.resolveIdempotentKey(handler != null));
            handler = new ChargeRequestHandler(request, this);
        }
        return handler.execute();
    }

    /**
     * Sends a charge request to the cert service
     */
    Observable<StripeChargeResponse> makeChargeRequest(
            String sessionId, String card, String currencyCountry, String idempotentKey) {
        return certService.chargeStripe(sessionId, card, currencyCountry, idempotentKey);
    }

    /**
     * Stores the current charge request
     */
    void persistState() {
        // With no current request, null goes to the store.
        store.saveChargeRequest(handler != null ? handler.request : null);
    }

    /**
     * A charge request and its state, stored as JSON
     */
    static class ChargeRequest {
        String sessionId;
        String card;
        String currencyCountry;
        String idempotentKey;
        StripeChargeResponse result;
        boolean started;

        ChargeRequest(String sessionId, String card, String currencyCountry, String idempotentKey) {
            this.sessionId = sessionId;
            this.card = card;
            this.currencyCountry = currencyCountry;
            this.idempotentKey = idempotentKey;
        }

        String serialize() {
            // deserialize uses the same createGson factory, so a string from serialize reads back
            // under the same settings.
            return NetworkClient.createGson().toJson(this);
        }

        static <T> T deserialize(String serialized, Class<T> type) {
            return NetworkClient.createGson().fromJson(serialized, type);
        }
    }
}
