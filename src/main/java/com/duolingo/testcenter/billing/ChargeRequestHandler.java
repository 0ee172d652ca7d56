package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.models.billing.StripeChargeResponse;

import rx.j;

/**
 * A simple class used to manage state around stripe charge requests
 */
class ChargeRequestHandler {

    /**
     * The request we are managing
     */
    StripeClient.ChargeRequest request;
    /**
     * The client that created this handler
     */
    StripeClient client;
    /**
     * A chaining subject that will report results of the current charge request
     */
    rx.g.c<StripeChargeResponse> chargeSubject;

    /**
     * A constructor used to confer a charge request with a client to manage async
     * flows
     * @param request the request to send to the client
     * @param client the client that will process the request
     */
    public ChargeRequestHandler(StripeClient.ChargeRequest request, StripeClient client) {
        this.request = request;
        this.client = client;
        this.chargeSubject = rx.g.c.m();
        // Decide where we are at with the request
        if (request.result != null) {
            // We've already got a response, so there is no need to wait...
            request.started = true;
            // Replaying a stored result lets a handler built from a persisted request answer
            // without calling makeChargeRequest again.
            chargeSubject.a(request.result);
            chargeSubject.a();
        } else if (request.started) {
            // The request has started, but has not finished running
            chargeSubject.a(new IllegalStateException("Failed to start incomplete request"));
        }
    }

    /**
     * Executes the charge request emitting the results
     * @return an observable wrapping charge responses
     */
    public rx.a_2<StripeChargeResponse> execute() {
        // This handler never sends a started request again. Callers get the existing subject
        // instead.
        if (request.started) {
            return chargeSubject
                    .d();
        }

        // started is set before sending, so a second execute call cannot send the request twice.
        request.started = true;
        // Start the charge request
        client.makeChargeRequest(
                request.sessionId,
                request.card,
                request.currencyCountry,
                request.idempotentKey)
                // Use the Android main thread scheduler
                .a(rx.android.c.a_2.a())
                .b(new j<StripeChargeResponse>() {
                    @Override
                    public void a() {
                        // The charge request completed, finish our subject
                        chargeSubject.a();
                    }

                    @Override
                    public void a(Throwable e) {
                        // Report the charge request error
                        chargeSubject.a(e);
                    }

                    @Override
                    public void a(StripeChargeResponse chargeResponse) {
                        // Store the response on the request
                        request.result = chargeResponse;
                        // The result is persisted before it is emitted. A request reloaded after
                        // this point carries its result and is replayed by the constructor.
                        client.persistState();
                        // Emit the charge response
                        chargeSubject.a(chargeResponse);
                    }
                });
        // Persist the started request
        client.persistState();
        // persistState runs after makeChargeRequest returns. A request reloaded with started set
        // but no result makes the constructor report IllegalStateException.
        return chargeSubject.d();
    }
}
