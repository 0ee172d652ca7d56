/*
 * Shows a camera preview driven by a CameraRecorder thread and passes that thread's errors,
 * captured frames and surface loss to a CaptureCallback. startCamera starts the thread, waits for
 * it to be ready, hands its handler to the preview base class, and registers this view for preview
 * surface events, which are then forwarded to the handler. takePicture asks the handler for the
 * latest frame. stop quits and joins the thread and drops the callback, after which takePicture
 * throws.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.duolingo.testcenter.video.CameraHolder;
import com.duolingo.testcenter.video.CameraPreviewView;
import com.duolingo.testcenter.video.CameraRecorder;
import com.duolingo.testcenter.video.EncoderCallback;
import com.duolingo.testcenter.video.FrameCallback;
import com.duolingo.testcenter.video.PreviewCallback;
import com.duolingo.testcenter.video.PreviewListener;
import com.duolingo.testcenter.video.VideoFrame;

import java.util.concurrent.SynchronousQueue;

import util.log.Logger;

/**
 * Preview view that runs the camera on its own CameraRecorder and reports frames and errors to a
 * CaptureCallback.
 */
public class CameraCaptureView extends CameraPreviewView implements PreviewCallback {
  private CameraRecorder cameraRecorder;
  boolean mirrored;
  CaptureCallback callback;

  public CameraCaptureView(Context context) {
    super(context);
    initAttributes(context, null, 0);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
  }

  public void startCamera(int cameraId, int displayOrientation, boolean mirrored, CaptureCallback callback) {
    this.callback = callback;
    this.mirrored = mirrored;
    // Frames are only kept for takePicture: the queue takes none, so each buffer goes straight back.
    cameraRecorder = new CameraRecorder(cameraId, displayOrientation, SystemClock.elapsedRealtime(), new SynchronousQueue<VideoFrame>());
    cameraRecorder.setListener(new EncoderCallback() {
      @Override
      public void onError(Throwable e) {
        // Errors that arrive after stop has cleared the callback are dropped.
        if (CameraCaptureView.this.callback != null)
          CameraCaptureView.this.callback.onError(e);
      }

      @Override
      public void onComplete() {

      }
    });
    cameraRecorder.start();
    // Blocks until the recorder thread reports ready, and only then is its handler passed to
    // configure.
    cameraRecorder.awaitReady();
    super.configure(displayOrientation, cameraRecorder.getHandler());
    getPreviewStrategy().setPreviewCallback(this);
  }

  private final PreviewListener surfaceListener = new PreviewListener() {
    @Override
    public void onSizeChanged(int width, int height) {
      // The camera thread reports the preview size here, and the view adopts it.
      CameraCaptureView.this.setPreviewSize(width, height);
    }

    @Override
    public void onStarted() {
    }
  };

  @Override
  public void stop() {
    // Without a camera (none found, or none started) there is no thread to stop.
    if (cameraRecorder != null) {
      // Quit is sent before join, which waits for the camera thread to exit; an interrupt while
      // waiting is logged and stop carries on.
      cameraRecorder.getHandler().quit();
      try {
        cameraRecorder.join();
      } catch (InterruptedException e) {
        Logger.error(e, "Interrupted while waiting for camera thread to exit");
      }
      cameraRecorder = null;
    }
    super.stop();
    // Cleared only after the thread has been joined.
    callback = null;
  }

  public void takePicture() {
    if (cameraRecorder == null) {
      throw new RuntimeException("Can't take a picture, no running camera thread!?");
    }
    // The frame arrives through the FrameCallback and may be null, which the log reports as length
    // 0; orientation comes from the preview base class.
    cameraRecorder.getHandler().requestLastFrame(new FrameCallback() {
      @Override
      public void onFrame(byte[] frame) {
        Logger.debug("Frame captured: %d", frame != null ? frame.length : 0);
        callback.onFrameCaptured(frame, orientation, mirrored);
      }
    });
  }

  @Override
  public void onPreviewCreated(CameraHolder holder) {
    Logger.debug("Surface texture available");
    // Surface events that arrive with no running recorder are not forwarded.
    if (cameraRecorder != null) {
      cameraRecorder.getHandler().attachPreview(holder, surfaceListener);
    }
  }

  @Override
  public void onPreviewChanged(CameraHolder holder, int format, int width, int height) {
    // this signals to the camera thread that the surface has changed
    if (cameraRecorder != null) {
      // Passes the new width and height on to the camera thread's handler.
      cameraRecorder.getHandler().previewChanged(holder, 0, width, height);
    }
  }

  @Override
  public void onPreviewDestroyed(CameraHolder holder) {
    if (cameraRecorder != null) {
      cameraRecorder.getHandler().previewDestroyed(holder);
    }
    callback.onSurfaceDestroyed();
  }
}
