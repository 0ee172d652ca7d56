/*
 * Fetches a new exam session and observes the result on the main thread. ExamSessionSubscriber
 * receives both the result and this loader. load() cancels any running request first, so only the
 * latest request can deliver a result.
 */
package com.duolingo.testcenter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Fetches a new exam session from the cert server; ExamSessionSubscriber posts the outcome on
 * the app's event bus as an ExamSessionResult.
 */
public class ExamSessionLoader {

    /**
     * The running load. Once it ends (or is cancelled) nothing more is posted.
     */
    Subscription subscription;

    public void load() {
        cancel();
        subscription = DuoApplication.getInstance().getNetworkClient().getCertService()
                .getExamSession()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ExamSessionSubscriber(this));
    }

    /**
     * Safe to call repeatedly: the field is cleared, so a second call does nothing.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
