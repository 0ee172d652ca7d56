/*
 * Told on the main thread whether all recording groups started in time.
 */
package com.duolingo.testcenter.video;

public interface RecordingCallback {
    void onError(Throwable error);
    void onStarted();
}
