/*
 * Carries a window of a sample array, from offset for length samples, and exposes it as a
 * ShortBuffer without copying.
 */
package com.duolingo.testcenter.results.audio;

import java.nio.ShortBuffer;

/**
 * Microphone samples posted by MicRecorder on the session's event bus. The array is the
 * recorder's read buffer, so subscribers copy what they need while the event is delivered.
 */
public class AudioEvent {
    private final short[] samples;
    private final int offset;
    private final int length;

    public AudioEvent(short[] samples, int offset, int length) {
        this.samples = samples;
        this.offset = offset;
        this.length = length;
    }

    /**
     * @return A new view of the samples, positioned at the first one.
     */
    public ShortBuffer getBuffer() {
        // Relative reads stay within the window; absolute get(i) still counts from the array's
        // start.
        return ShortBuffer.wrap(samples, offset, length);
    }
}
