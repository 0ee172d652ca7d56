/*
 * Runs on its own looper thread, owns the camera, and turns preview callbacks into VideoFrames on
 * the shared frame queue. run opens the camera and then loops on messages posted through
 * CameraHandler, so attaching, resizing, teardown, buffer returns and last-frame requests all run
 * on this thread. releaseCamera runs when the loop ends or when opening failed. Preview buffers
 * circulate: allocateBuffers and addCallbackBuffer give arrays to the camera, onPreviewFrame
 * queues them, and a consumer's release sends them back through the handler. bufferCount and
 * queuedFrames track how many arrays sit with the camera and in the queue.
 */
package com.duolingo.testcenter.video;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.duolingo.testcenter.support.CameraUtils;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import org.apache.commons.io.output.ByteArrayOutputStream;
import timber.log.Timber;

/*
* Thread that owns the camera and pushes preview frames into the frame queue
* */
public class CameraRecorder extends WorkerThread {
    protected final int cameraId;
    protected final int displayOrientation;
    /**
     * An elapsedRealtime value; every frame timestamp is measured in milliseconds from it.
     */
    protected final long startTime;
    private final BlockingQueue<VideoFrame> frameQueue;
    protected int containerWidth;
    protected int containerHeight;
    private CameraHandler handler;
    protected Camera camera;
    /**
     * Arrays currently held by the camera: addCallbackBuffer raises it and each preview callback
     * lowers it.
     */
    private int bufferCount;
    private PreviewListener previewListener;
    /**
     * Set only after startPreview succeeds; updateContainerSize uses it to decide whether a size
     * change needs a restart.
     */
    private boolean previewRunning;
    /**
     * Makes onStarted fire at most once per recorder, on the first frame that is not null.
     */
    private boolean readyNotified;
    /**
     * Zeroed on each preview start and on a null buffer, so the next frame reads size and format
     * from the camera parameters again.
     */
    int previewWidth;
    int previewHeight;
    int previewFormat;
    /**
     * The newest frame, held back until the next one gives it a duration; deliverLastFrame also
     * reads it.
     */
    private CameraFrame pendingFrame;
    /**
     * Frames offered to the queue whose buffers have not yet come back through the return-buffer
     * message.
     */
    int queuedFrames;

    public CameraRecorder(int cameraId, int displayOrientation, long startTime, BlockingQueue<VideoFrame> frameQueue) {
        super("Camera Recorder");
        this.cameraId = cameraId;
        this.frameQueue = frameQueue;
        this.displayOrientation = displayOrientation;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so it binds to this thread's looper, and assigned before
        // markReady, because requestStop and the group's start wait for readiness and then use the
        // handler.
        handler = new CameraHandler(this);
        markReady();

        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened; the error is
            // reported and the loop below is skipped.
            openCamera();
        } catch (RuntimeException e) {
            Timber.e(e, "Failed to setup camera!");
            notifyError(e);
        }

        // Without a camera the thread ends at once; messages posted to the handler are queued but
        // never processed.
        if (camera != null) {
            Timber.d("Camera recorder loop starting");
            Looper.loop();
            Timber.d("Camera recorder loop ending");
        }

        // Reached after the loop quits and also after a failed open, so a partly opened camera is
        // still released.
        releaseCamera();

        Timber.d("Camera recorder exiting");
    }

    public CameraHandler getHandler() {
        return handler;
    }

    final void quitLooper() {
        // Must run on the recorder thread, where it is reached through the quit message; the
        // looper exits after the message currently being handled.
        Looper.myLooper().quit();
    }

    @Override
    public void requestStop() {
        super.requestStop();

        // Waits until run has created the handler, then queues the quit message behind any earlier
        // messages.
        awaitReady();

        handler.quit();
    }

    protected void openCamera() {
        camera = Camera.open(cameraId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each parameter change is tried on its own, so a device that rejects one still gets
            // the others.
            try {
                Camera.Parameters params = camera.getParameters();
                params.setRecordingHint(true);
                camera.setParameters(params);
            } catch (RuntimeException e) {
                Timber.w(e, "Failed to set recording hint");
            }
        }

        // set focus mode
        try {
            Camera.Parameters params = camera.getParameters();
            // CameraUtils.findFocusMode chooses from these candidates; a null result leaves the
            // focus mode as it was.
            String focusMode = CameraUtils.findFocusMode(params,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : null,
                    Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_INFINITY);
            if (focusMode != null) {
                params.setFocusMode(focusMode);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Timber.w(e, "Failed to set focus mode");
        }

        try {
            Camera.Parameters params = camera.getParameters();
            params.setRotation(0);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Timber.w(e, "Failed to set rotation");
        }

        // Affects only the on-screen preview; the preview callback bytes stay in the sensor's
        // orientation.
        camera.setDisplayOrientation(displayOrientation);
    }

    private void releaseCamera() {
        if (camera != null) {
            // Each step is guarded separately so a failure still lets release run; nulling camera
            // turns addCallbackBuffer and allocateBuffers into no-ops.
            try {
                camera.setPreviewCallback(null);
            } catch (RuntimeException ignored) {}

            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {}

            try {
                camera.release();
            } catch (RuntimeException ignored) {}

            camera = null;
        }
    }

    /**
     * Uses the device's recommended video preview size, and scans the supported sizes only when
     * there is none. The first candidate is always taken because size starts null. If nothing is
     * found, the current size is kept.
     */
    protected void configurePreviewSize() {
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = params.getPreferredPreviewSizeForVideo();
            if (size == null) {
                // No preferred size, pick the closest supported one
                float bestScore = 100;
                for(Camera.Size candidate : params.getSupportedPreviewSizes()) {
                    // Score is the distance of width/height from 0.5: 640x480 gives |0.5 - 1.333|
                    // = 0.833 and 480x640 gives 0.25, so the lower score wins.
                    float score = Math.abs(0.5f - (float) candidate.width / candidate.height);
                    if (size == null || score < bestScore) {
                        size = candidate;
                        bestScore = score;
                    }
                }
            }

            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Timber.w(e, "Failed to set preview size");
        }
    }

    protected void startPreview() {
        configurePreviewSize();

        // Reports the size the camera actually holds, which stays the old one if setParameters
        // failed.
        if (previewListener != null) {
            Camera.Size size = null;
            try {
                size = camera.getParameters().getPreviewSize();
            } catch (Throwable ignored) {}

            if (size != null) {
                previewListener.onSizeChanged(size.width, size.height);
            }
        }

        // Cleared so the first frame of this preview reads size and format from the parameters
        // again.
        previewWidth = 0;
        previewHeight = 0;
        previewFormat = 0;

        // With a buffered callback, frames arrive only into arrays given through
        // addCallbackBuffer; onPreviewChanged tops those up after this restart.
        camera.setPreviewCallbackWithBuffer(new FrameDispatcher(this));
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            Timber.e(e, "Failed to start preview");
            notifyError(e);
            // previewRunning stays false, so later container changes restart the preview only when
            // forced.
            return;
        }

        previewRunning = true;
    }

    protected void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Timber.e(e, "Failed to stop preview");
            }
        }

        previewRunning = false;
    }

    /**
     * Frames are held back by one. Each arrival queues the previous pendingFrame with duration set to
     * the gap between the two timestamps. Example: pending at 1000 ms, new frame at 1033 ms gives
     * duration 33. The newest frame stays pending for deliverLastFrame.
     */
    protected void onPreviewFrame(byte[] data, Camera camera) {
        boolean offered = false;
        int size = 0;
        beginProcessing();
        // Every callback takes one array out of the camera's pool, including the callback with a
        // null buffer.
        bufferCount--;

        // The camera delivers null when the queued buffer is too small for the current preview
        // size; one array is allocated at the current parameters and the cached size is cleared.
        if (data == null || camera == null) {
            Timber.i("Bad preview buffer size!");
            allocateBuffers(1);
            previewWidth = 0;
            previewHeight = 0;
            endProcessing(false, 0);
        } else {
            if (previewWidth <= 0 || previewHeight <= 0) {
                Camera.Parameters params = camera.getParameters();
                Camera.Size previewSize = params.getPreviewSize();
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
                previewFormat = params.getPreviewFormat();
            }

            // Example: startTime 5000 and elapsedRealtime 6033 give a timestamp of 1033 ms.
            long timestamp = SystemClock.elapsedRealtime() - startTime;
            CameraFrame frame = new CameraFrame(handler, data, timestamp, 0, previewWidth, previewHeight, previewFormat);
            if (pendingFrame != null) {
                size = pendingFrame.data != null ? pendingFrame.data.length : 0;
                pendingFrame.duration = timestamp - pendingFrame.timestamp;
                // offer never waits; if the queue refuses the frame, its buffer goes straight back
                // to the camera, so the pool does not shrink.
                if (frameQueue.offer(pendingFrame)) {
                    queuedFrames++;
                    offered = true;
                } else {
                    addCallbackBuffer(pendingFrame.data);
                }
                // Reached only once a previous frame exists, so the very first frame of a recorder
                // reports nothing and just becomes pending.
                endProcessing(offered, size);
            }

            pendingFrame = frame;

            // onStarted fires once, on the first frame after a listener has been attached.
            if (data != null && camera != null && previewListener != null && !readyNotified) {
                readyNotified = true;
                previewListener.onStarted();
            }
        }
    }

    protected void attachPreview(PreviewRequest previewRequest) {
        if (camera != null) {
            Timber.d("Thread - Preview Created");
            previewListener = previewRequest.listener;

            try {
                // Binds the camera to the view's surface; the preview starts later, when the
                // preview-changed message forces a restart.
                previewRequest.surface.setPreviewCamera(camera);
            } catch (IOException e) {
                Timber.e(e, "Failed to set preview texture");
                notifyError(e);
            }
        }
    }

    protected void onPreviewChanged(CameraHolder surface, int width, int height) {
        Timber.d("Thread - Preview Changed : %d, %d", width, height);

        // At 90 or 270 degrees the image is turned, so the surface's sides are swapped when they
        // seed the container: a 1080x1920 surface at 90 gives a 1920x1080 container.
        boolean swap = displayOrientation == 90 || displayOrientation == 270;

        // Reset the container to calculate the preview size
        if (containerHeight == 0 && containerWidth == 0) {
            // Forced, so the preview restarts even when the size is unchanged; this is what starts
            // the preview the first time.
            updateContainerSize(swap ? height : width, swap ? width : height, true);
        } else {
            updateContainerSize(containerWidth, containerHeight, true);
        }

        //TODO: make 5 a constant
        if (bufferCount + queuedFrames < 5) {
            allocateBuffers(5 - (bufferCount + queuedFrames));
        }
    }

    protected void onPreviewDestroyed(CameraHolder surface) {
        Timber.d("Thread - Preview Destroyed");
        // Stops the preview before the surface it draws into is released.
        stopPreview();
        surface.release();
    }

    protected void updateContainerSize(int width, int height, boolean force) {
        boolean changed = false;
        if (width != containerWidth || height != containerHeight) {
            changed = true;
        }

        Timber.d("Thread - Preview Container Changed : %d, %d, %s : %s", width, height, force, changed);
        containerWidth = width;
        containerHeight = height;

        // A running preview restarts when the size changes; force restarts it even when the size
        // is unchanged or the preview is not running.
        if ((previewRunning && changed) || force) {
            Timber.d("Restarting preview");
            stopPreview();
            startPreview();
        }
    }

    private void allocateBuffers(int count) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int format = params.getPreviewFormat();
            Camera.Size size = params.getPreviewSize();
            int captureBufferSize;

            if (format == ImageFormat.YV12) {
                // YV12 is a YUV 420 planar format that must have buffers
                // aligned to 16 byte offsets. The sizes are as follows:
                final int yStride   = (int) Math.ceil(size.width / 16.0) * 16;
                final int uvStride  = (int) Math.ceil((yStride / 2) / 16.0) * 16;
                final int ySize     = yStride * size.height;
                final int uvSize    = uvStride * size.height / 2;
                // Example: 176x144 gives yStride 176, uvStride 96 (88 rounded up to 16), ySize
                // 25344, uvSize 6912, total 39168 bytes.
                captureBufferSize   = (ySize + uvSize * 2);
            } else {
                // NV21 has 12 bits per pixel, so 640x480 needs 640 * 480 * 12 / 8 = 460800 bytes.
                captureBufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(format) / 8;
            }

            // getBitsPerPixel returns -1 for an unknown format, which makes the size negative, so
            // no arrays are added.
            if (captureBufferSize > 0) {
                for (int i = 0; i < count; i++) {
                    addCallbackBuffer(new byte[captureBufferSize]);
                }
            }
        }
    }

    void addCallbackBuffer(byte[] buffer) {
        // After releaseCamera, returned arrays are simply dropped and no longer counted.
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
            bufferCount++;
        }
    }

    /**
     * Runs on the recorder's looper, the same thread that receives the camera callbacks, so
     * pendingFrame cannot change during the call.
     */
    void deliverLastFrame(FrameCallback callback) {
        byte[] compressed = null;

        // The callback always gets a call: null when no frame has arrived yet.
        if (pendingFrame == null || pendingFrame.data == null) {
            Timber.w("Last frame is null!");
            callback.onFrame(null);
            return;
        }

        // This buffer is still owned by the recorder and is not queued; the raw path gives this
        // same array to the callback.
        byte[] data = pendingFrame.data;
        int format = pendingFrame.format;
        int width = pendingFrame.width;
        int height = pendingFrame.height;

        // Example: an NV21 frame is sent as JPEG bytes; a YV12 frame goes to default and is sent
        // raw.
        switch(format) {
            case ImageFormat.NV21:
            case ImageFormat.YUY2: {
                ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                boolean converted;
                try {
                    YuvImage yuvImage = new YuvImage(data, format, width, height, null);
                    // Quality 90 over the whole frame; YuvImage accepts only NV21 and YUY2 and
                    // throws IllegalArgumentException for bad input.
                    converted = yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, jpegStream);
                } catch (IllegalArgumentException e) {
                    Timber.e(e, "Failed to convert yuv preview");
                    converted = false;
                }

                if (converted) {
                    compressed = jpegStream.toByteArray();
                    break;
                }
            }
            // not converted: fall through and send the raw frame
            default:
                compressed = data;
                break;
        }

        Timber.i("Last frame: (%d) (%d x %d : %d) -> %d", format, width, height, data.length, compressed != null ? compressed.length : -1);
        callback.onFrame(compressed);
    }
}
