/*
 * Receives camera errors, captured frames with orientation and mirroring, and surface loss.
 */
package com.duolingo.testcenter.widget;

public interface CaptureCallback {
  void onError(Throwable t);
  void onFrameCaptured(byte[] frame, int orientation, boolean mirrored);

  void onSurfaceDestroyed();
}
