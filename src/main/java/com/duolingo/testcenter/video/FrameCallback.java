/*
 * Receives one last-frame snapshot: JPEG bytes, raw bytes, or null.
 */
package com.duolingo.testcenter.video;

public interface FrameCallback {
    void onFrame(byte[] data);
}
