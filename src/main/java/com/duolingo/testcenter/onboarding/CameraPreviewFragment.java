package com.duolingo.testcenter.onboarding;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duolingo.testcenter.support.CameraUtils;
import com.duolingo.testcenter.widget.CameraCaptureView;
import com.duolingo.testcenter.widget.CaptureCallback;

import java.util.List;

/**
 * A fragment showing the camera preview. This will call a callback when it gets an image.
 */
public class CameraPreviewFragment extends Fragment {

  private CameraCaptureView previewView;

  /**
   * Generates a new instance of a CameraPreviewFragment. The target fragment must implement CaptureCallback.
   * @throws IllegalArgumentException If the target fragment isn't a CaptureCallback.
   */
  public static CameraPreviewFragment newInstance(boolean useFrontCamera, Fragment targetFragment) {
    // Checked here so the cast to CaptureCallback in onResume holds.
    if (!(targetFragment instanceof CaptureCallback)) {
      throw new IllegalArgumentException("Target fragment must implement DuoCameraListener");
    }
    CameraPreviewFragment fragment = new CameraPreviewFragment();
    Bundle args = new Bundle();
    args.putBoolean("capture.use_front", useFrontCamera);
    fragment.setArguments(args);
    // The target fragment is stored with request code 1.
    fragment.setTargetFragment(targetFragment, 1);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The preview view is built in code with no layout. It must exist before onResume or
    // releaseCamera use it.
    previewView = new CameraCaptureView(getActivity());
    return previewView;
  }

  @Override
  public void onResume() {
    super.onResume();

    CaptureCallback callback = (CaptureCallback) getTargetFragment();
    // An empty list reports an error through the callback, and no camera is started.
    List<Integer> cameraIds = CameraUtils.getCameraIds(useFrontCamera());
    if (cameraIds.size() == 0) {
      callback.onError(new RuntimeException("No camera ids???"));
    } else {
      // Get the raw int and the information
      int cameraId = cameraIds.get(0);
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);

      // Front-facing cameras are treated as mirrored, both for the orientation and for the
      // preview.
      boolean isFlipped = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

      // Compute the camera orientation
      int displayOrientation = CameraUtils.getDisplayOrientation(
          CameraUtils.getDisplayRotation(getActivity().getWindowManager().getDefaultDisplay()), info.orientation, isFlipped);

      // The camera starts on every resume and is paired with stop() in onPause.
      previewView.startCamera(cameraId, displayOrientation, isFlipped, callback);
    }
  }

  @Override
  public void onPause() {
    // Stopped before super.onPause so the camera is released on every pause.
    previewView.stop();
    super.onPause();
  }

  private boolean useFrontCamera() {
    // Without the argument, the back camera is requested.
    return getArguments().getBoolean("capture.use_front", false);
  }

  /**
   * Asks the preview to take a picture, invoking the callback when it's done.
   * This cannot be called before onResume().
   */
  public void releaseCamera() {
    previewView.takePicture();
  }
}
