/*
 * Wraps the solution list as the body that postSolutions sends. The list is stored as given, not
 * copied.
 */
package com.duolingo.testcenter.models.session;

import java.util.List;

/**
 * The solutions of an exam session, in challenge order, as sent to the cert server.
 */
public class ExamSolutionsRequest {

    private final List<BaseSolution> solutions;

    public ExamSolutionsRequest(List<BaseSolution> solutions) {
        this.solutions = solutions;
    }
}
