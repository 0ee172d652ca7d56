/*
 * Holds only the challenge id, which has no setter and stays null until deserialization fills it.
 */
package com.duolingo.testcenter.models.session;

/**
 * A challenge of an exam session; the JSON "type" field names its kind.
 */
public abstract class BaseChallenge {

    private String id;

    public String getId() {
        return id;
    }
}
