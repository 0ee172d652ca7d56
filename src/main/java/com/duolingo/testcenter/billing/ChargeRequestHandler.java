package com.duolingo.testcenter.billing;

import com.duolingo.testcenter.models.billing.StripeChargeResponse;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.ReplaySubject;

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
    ReplaySubject<StripeChargeResponse> chargeSubject;

    /**
     * A constructor used to confer a charge request with a client to manage async
     * flows
     * @param request the request to send to the client
     * @param client the client that will process the request
     */
    public ChargeRequestHandler(StripeClient.ChargeRequest request, StripeClient client) {
        this.request = request;
        this.client = client;
        this.chargeSubject = ReplaySubject.create();
        // Decide where we are at with the request
        if (request.result != null) {
            // We've already got a response, so there is no need to wait...
            request.started = true;
            // Replaying a stored result lets a handler built from a persisted request answer
            // without calling makeChargeRequest again.
            chargeSubject.onNext(request.result);
            chargeSubject.onCompleted();
        } else if (request.started) {
            // The request has started, but has not finished running
            chargeSubject.onError(new IllegalStateException("Failed to start incomplete request"));
        }
    }

    /**
     * Executes the charge request emitting the results
     * @return an observable wrapping charge responses
     */
    public Observable<StripeChargeResponse> execute() {
        // This handler never sends a started request again. Callers get the existing subject
        // instead.
        if (request.started) {
            return chargeSubject
                    .asObservable();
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
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StripeChargeResponse>() {
                    @Override
                    public void onCompleted() {
                        // The charge request completed, finish our subject
                        chargeSubject.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Report the charge request error
                        chargeSubject.onError(e);
                    }

                    @Override
                    public void onNext(StripeChargeResponse chargeResponse) {
                        // Store the response on the request
                        request.result = chargeResponse;
                        // The result is persisted before it is emitted. A request reloaded after
                        // this point carries its result and is replayed by the constructor.
                        client.persistState();
                        // Emit the charge response
                        chargeSubject.onNext(chargeResponse);
                    }
                });
        // Persist the started request
        client.persistState();
        // persistState runs after makeChargeRequest returns. A request reloaded with started set
        // but no result makes the constructor report IllegalStateException.
        return chargeSubject.asObservable();
    }
}
