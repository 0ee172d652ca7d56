/*
 * Holds the sentence to read aloud, taken from the challenge JSON.
 */
package com.duolingo.testcenter.models.session;

/**
 * Read a sentence aloud.
 */
public class SpeakChallenge extends BaseChallenge {

    private String text;

    public String getText() {
        return text;
    }
}
