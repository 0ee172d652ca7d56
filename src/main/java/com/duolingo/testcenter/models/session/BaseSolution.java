/*
 * Holds the id of the challenge that a solution answers. Subclasses add the answer itself and pass
 * the id in through the protected constructor.
 */
package com.duolingo.testcenter.models.session;

/**
 * The answer to one challenge, sent to the server.
 */
public abstract class BaseSolution {

    private final String challengeId;

    protected BaseSolution(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getChallengeId() {
        return challengeId;
    }
}
