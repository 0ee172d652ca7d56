/*
 * Carries an ExamSessionResponse as a Result; the constructor sets only the response and leaves
 * the inherited error untouched.
 */
package com.duolingo.testcenter.results.session;

import com.duolingo.testcenter.models.session.ExamSessionResponse;
import com.duolingo.testcenter.results.Result;

/**
 * The loaded exam session, posted on the app's event bus; a failed load has a null response and
 * the error set.
 */
public class ExamSessionResult extends Result {

    public final ExamSessionResponse response;

    public ExamSessionResult(ExamSessionResponse response) {
        this.response = response;
    }
}
