/*
 * Holds a block of 16-bit PCM samples, of which getLength are used, released after encoding.
 */
package com.duolingo.testcenter.video;

public interface AudioFrame {
    short[] getSamples();
    int getLength();
    int getOffset();
    void release();
}
