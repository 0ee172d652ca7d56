/*
 * Holds the recording's url and how many replays are allowed, both read from the session's
 * challenge JSON.
 */
package com.duolingo.testcenter.models.session;

/**
 * Listen to a recording and type what it says.
 */
public class ListenChallenge extends BaseChallenge {

    private String url;
    private int maxReplays;

    public String getUrl() {
        return url;
    }

    public int getMaxReplays() {
        return maxReplays;
    }
}
