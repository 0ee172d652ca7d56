/*
 * Pairs a listen challenge's id with the typed text. The text has no getter and is written out by
 * field when the request is serialized.
 */
package com.duolingo.testcenter.models.session;

/**
 * The text typed for a listen challenge.
 */
public class ListenSolution extends BaseSolution {

    private final String text;

    public ListenSolution(String challengeId, String text) {
        super(challengeId);
        this.text = text;
    }
}
