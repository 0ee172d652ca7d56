/*
 * Read-only model of a session fetched from the cert server. It has no setters and no constructor,
 * so the JSON converter fills its private fields by reflection, and a field the JSON leaves out
 * stays null.
 */
package com.duolingo.testcenter.models.session;

import java.util.List;

/**
 * An exam session as the cert server hands it out: its id, the language tested and the
 * challenges in the order they are shown.
 */
public class ExamSessionResponse {

    private String sessionId;
    private String language;
    private List<BaseChallenge> challenges;

    public String getSessionId() {
        return sessionId;
    }

    public String getLanguage() {
        return language;
    }

    public List<BaseChallenge> getChallenges() {
        return challenges;
    }
}
