/*
 * Adapts Camera.PreviewCallback to CameraRecorder by passing each preview frame and its camera on
 * unchanged, with no copying or filtering.
 */
package com.duolingo.testcenter.video;

import android.hardware.Camera;

/**
 * Hands each camera preview frame to the recorder, on the camera thread.
 */
class FrameDispatcher implements Camera.PreviewCallback {
    final CameraRecorder recorder;

    FrameDispatcher(CameraRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        recorder.onPreviewFrame(data, camera);
    }
}
