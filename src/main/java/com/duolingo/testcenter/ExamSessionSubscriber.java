/*
 * Turns each exam session response or error into an ExamSessionResult and posts it on the
 * application event bus, but only while the loader's subscription is set and not unsubscribed;
 * completion posts nothing.
 */
package com.duolingo.testcenter;

import com.duolingo.testcenter.models.session.ExamSessionResponse;
import com.duolingo.testcenter.results.session.ExamSessionResult;
import rx.Subscriber;

class ExamSessionSubscriber extends Subscriber<ExamSessionResponse> {
    final ExamSessionLoader loader;

    ExamSessionSubscriber(ExamSessionLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
        // An error yields a result with no response and the throwable in its error field.
        ExamSessionResult result = new ExamSessionResult(null);
        result.error = error;
        publish(result);
    }

    @Override
    public void onNext(ExamSessionResponse response) {
        publish(new ExamSessionResult(response));
    }

    /**
     * Posts the result unless the loader's subscription has already ended
     */
    private void publish(ExamSessionResult result) {
        if (this.loader.subscription != null && !this.loader.subscription.isUnsubscribed()) {
            DuoApplication.getInstance().getEventBus().post(result);
        }
    }
}
