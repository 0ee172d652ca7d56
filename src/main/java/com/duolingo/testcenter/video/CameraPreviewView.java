/*
 * Hosts a full-size SurfaceView, whose SurfacePreview serves as the preview strategy, and shrinks
 * its own measured size to the camera preview's aspect ratio. The camera thread reports the
 * preview size through setPreviewSize, which hands the change to the view's thread before
 * relayout. configure supplies the orientation and the CameraHandler. release detaches the
 * strategy's callback and clears the handler.
 */
package com.duolingo.testcenter.video;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Shows a camera's preview on a surface, sized to the preview's aspect ratio as the camera is
 * turned by orientation degrees.
 */
public class CameraPreviewView extends FrameLayout {
    private final PreviewSurface previewStrategy;
    protected int orientation;
    /**
     * Package-visible so other code in the package can post to the camera thread. It is null
     * before configure and after release.
     */
    CameraHandler handler;
    private int previewWidth;
    private int previewHeight;

    public CameraPreviewView(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        // MATCH_PARENT lets the surface fill whatever size onMeasure settles on.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewStrategy = new SurfacePreview(surfaceView);
    }

    /**
     * Binds the camera thread's handler and the orientation the camera shows at.
     */
    public void configure(int orientation, CameraHandler handler) {
        this.orientation = orientation;
        this.handler = handler;
        requestLayout();
    }

    public PreviewSurface getPreviewStrategy() {
        return previewStrategy;
    }

    /**
     * Called from the camera thread; the layout is updated on the view's thread.
     */
    public void setPreviewSize(final int width, final int height) {
        // Posting keeps previewWidth and previewHeight written only on the thread that reads them
        // in onMeasure.
        post(new Runnable() {
            @Override
            public void run() {
                previewWidth = width;
                previewHeight = height;
                requestLayout();
            }
        });
    }

    public void stop() {
        release();
    }

    /**
     * Stops passing surface events and drops the camera handler.
     */
    public void release() {
        previewStrategy.setPreviewCallback(null);
        handler = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Until a preview size is known, or while either spec size is zero, the view measures
        // normally.
        if (previewWidth > 0 && previewHeight > 0 && width > 0 && height > 0) {
            // At 90 or 270 degrees the image is turned, so its sides swap. A 640x480 preview at 90
            // gives aspect 480/640 = 0.75.
            boolean swap = orientation == 90 || orientation == 270;
            float aspect = swap ? previewHeight / (float) previewWidth : previewWidth / (float) previewHeight;
            // Fits the preview inside the space. With 1080x1920 and aspect 0.75, 1080 > 1440 is
            // false, so height becomes round(1080 / 0.75) = 1440, giving 1080x1440.
            if (width > height * aspect) {
                width = Math.round(height * aspect);
            } else {
                height = Math.round(width / aspect);
            }
            // EXACTLY makes the FrameLayout lay its surface child out at the fitted size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
