package com.duolingo.testcenter.audio;

/**
 * A simple POJO used to report playback status of a media player
 */
public class PlayerProgress {
    /**
     * The position of playback
     */
    public final int position;
    /**
     * The length of audio playback
     */
    public final int duration;

    /**
     * Constructor
     * @param position the position of playback
     * @param duration the length of audio playback
     */
    public PlayerProgress(int position, int duration) {
        // Both fields are final, so a progress value is a fixed snapshot. Position is stored
        // without any check against duration.
        this.position = position;
        this.duration = duration;
    }
}
