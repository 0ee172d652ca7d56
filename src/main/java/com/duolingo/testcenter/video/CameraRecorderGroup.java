/*
 * Builds the pipeline for the first listed camera: a CameraRecorder feeds frames to a
 * VideoEncoder, and a VideoFileWriter stores its chunks in an ivf file named with the orientation
 * and the offset from the session start. It is also the preview view's callback and turns surface
 * events into CameraHandler messages while the recorder is set. stop clears the recorder first, so
 * later surface events are ignored.
 */
package com.duolingo.testcenter.video;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Display;

import com.duolingo.testcenter.support.CameraUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class CameraRecorderGroup extends RecorderGroup implements PreviewCallback {
    private CameraRecorder cameraRecorder;
    private int orientation;
    CameraPreviewView preview;

    public CameraRecorderGroup(File base, long startTime, Display display, CameraPreviewView preview) {
        final BlockingQueue<VideoFrame> frameQueue = new LinkedBlockingDeque<>();
        final BlockingQueue<Chunk> chunkQueue = new LinkedBlockingDeque<>();
        // Always the first id that CameraUtils lists; an empty list throws here.
        final int cameraId = CameraUtils.getCameraIds().get(0);

        // Calculate the rotation
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int displayRotation = CameraUtils.getDisplayRotation(display);
        // Example: sensor orientation 270 with display rotation 90 gives (360 - 360 % 360) % 360 =
        // 0; sensor 90 with rotation 0 gives 270.
        orientation = (360 - (info.orientation + displayRotation) % 360) % 360;

        // Recorder timestamps count from this moment; the file name carries its offset from the
        // session start.
        long baseTime = SystemClock.elapsedRealtime();

        File output = CameraUtils.getOutputFile(base, "front", "ivf", orientation, baseTime - startTime);
        cameraRecorder = new CameraRecorder(cameraId, orientation, baseTime, frameQueue);
        setRecorders(cameraRecorder, new VideoEncoder(360, 360, frameQueue, chunkQueue, 100, 128), new VideoFileWriter(chunkQueue, output));
        this.preview = preview;
    }

    @Override
    public void start(EncoderCallback listener) {
        super.start(listener);

        // Must follow super.start: the recorder's handler exists only once its thread is ready,
        // and super.start waits for that.
        preview.configure(orientation, cameraRecorder.getHandler());
        preview.getPreviewStrategy().setPreviewCallback(this);
    }

    @Override
    public void stop() {
        cameraRecorder = null;
        super.stop();
        preview.release();
        preview = null;
    }

    @Override
    public void onPreviewCreated(CameraHolder surface) {
        if (cameraRecorder != null) {
            cameraRecorder.getHandler().attachPreview(surface, new CameraPreviewListener(this));
        }
    }

    @Override
    public void onPreviewChanged(CameraHolder surface, int format, int width, int height) {
        if (cameraRecorder != null) {
            // The surface format is replaced by 0; CameraHandler does not send it anyway.
            cameraRecorder.getHandler().previewChanged(surface, 0, width, height);
        }
    }

    @Override
    public void onPreviewDestroyed(CameraHolder surface) {
        if (cameraRecorder != null) {
            cameraRecorder.getHandler().previewDestroyed(surface);
        }
    }

}
