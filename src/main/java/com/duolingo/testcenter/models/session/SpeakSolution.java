/*
 * Records where one take lies within the recording. For example, a take from 2.5 s to 7 s is
 * stored as startMs 2500 and endMs 7000.
 */
package com.duolingo.testcenter.models.session;

/**
 * When a speak challenge's take starts and ends, in ms from the start of the recording.
 */
public class SpeakSolution extends BaseSolution {

    private final long startMs;
    private final long endMs;

    public SpeakSolution(String challengeId, long startMs, long endMs) {
        super(challengeId);
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }
}
