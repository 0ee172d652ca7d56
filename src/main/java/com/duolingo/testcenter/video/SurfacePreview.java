/*
 * Follows a SurfaceView's surface lifecycle, keeping whether the surface exists and its last
 * format and size, and passes those events to the current PreviewCallback. As the CameraHolder, it
 * attaches a camera to the surface's holder and detaches it in release. The camera field is
 * volatile so that a write on the camera thread is seen by other threads.
 */
package com.duolingo.testcenter.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import timber.log.Timber;

/**
 * Preview strategy over a SurfaceView: passes its surface events to the PreviewCallback and is the
 * CameraHolder that shows a camera on that surface. A callback set while the surface exists hears
 * about it at once.
 */
class SurfacePreview implements PreviewSurface, CameraHolder, SurfaceHolder.Callback {
    private final SurfaceView view;
    private PreviewCallback callback;
    private boolean created;
    private int format;
    private int width;
    private int height;
    /**
     * The camera shown on the surface; set and cleared on the camera thread.
     */
    volatile Camera camera;

    SurfacePreview(SurfaceView view) {
        this.view = view;
        // Registering in the constructor means no surface event is missed.
        view.getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setPreviewCallback(PreviewCallback callback) {
        this.callback = callback;
        // A callback set late gets the events it missed. The size is sent only if surfaceChanged
        // has reported a nonzero size since creation.
        if (callback != null && created) {
            callback.onPreviewCreated(this);
            if (width > 0 && height > 0) {
                callback.onPreviewChanged(this, format, width, height);
            }
        }
    }

    @Override
    public void setPreviewCamera(Camera preview) throws IOException {
        // The field is set before setPreviewDisplay, so if that call throws, release still finds
        // the camera and detaches it.
        camera = preview;
        preview.setPreviewDisplay(view.getHolder());
    }

    @Override
    public void release() {
        // Reads and clears the field once, so a second release finds null and does nothing.
        Camera shown = camera;
        camera = null;
        if (shown != null) {
            try {
                shown.setPreviewDisplay(null);
            } catch (IOException | RuntimeException e) {
                Timber.w(e, "Failed to detach preview display");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        created = true;
        if (callback != null) {
            callback.onPreviewCreated(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
        if (callback != null) {
            callback.onPreviewChanged(this, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        created = false;
        // Zeroed so that, after the surface is created again, a newly set callback is not sent the
        // old size before surfaceChanged reports the new one.
        width = 0;
        height = 0;
        if (callback != null) {
            callback.onPreviewDestroyed(this);
        }
    }
}
