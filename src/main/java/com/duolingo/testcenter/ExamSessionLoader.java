package com.duolingo.testcenter;

/**
 * Fetches a new exam session from the cert server; ExamSessionSubscriber posts the outcome on
 * the app's event bus as an ExamSessionResult.
 */
public class ExamSessionLoader {

    /**
     * The running load. Once it ends (or is cancelled) nothing more is posted.
     */
    rx.k subscription;

    public void load() {
        cancel();
        subscription = rx.a_2.a(DuoApplication.getInstance().getNetworkClient().getCertService()
                .getExamSession())
                .a(rx.android.c.a_2.a())
                .b(new ExamSessionSubscriber(this));
    }

    public void cancel() {
        if (subscription != null) {
            subscription.b();
            subscription = null;
        }
    }
}
