/*
 * Told by the camera recorder thread of the chosen preview size and of the first frame.
 */
package com.duolingo.testcenter.video;

public interface PreviewListener {
    void onSizeChanged(int width, int height);
    void onStarted();
}
