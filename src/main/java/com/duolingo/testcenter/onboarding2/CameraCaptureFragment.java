/*
 * Shows a live camera preview and hands captures and errors to the fragment that created it.
 * newInstance records which camera facing to prefer and sets the parent as the target fragment,
 * which must implement CaptureCallback. onResume picks a camera, works out the preview rotation
 * and starts the view. onPause stops it, so the camera is held only while the fragment is resumed.
 */
package com.duolingo.testcenter.onboarding2;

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
 * A basic Camera preview class
 */

public class CameraCaptureFragment extends Fragment {

    private CameraCaptureView cameraView;

    public static CameraCaptureFragment newInstance(boolean front, Fragment parent) {
        // onResume casts the target fragment to CaptureCallback, so a parent that doesn't
        // implement it is rejected here instead of failing later.
        if (!(parent instanceof CaptureCallback)) {
            throw new IllegalArgumentException("Target fragment must implement DuoCameraListener");
        }
        CameraCaptureFragment fragment = new CameraCaptureFragment();
        Bundle args = new Bundle();
        args.putBoolean("capture.use_front", front);
        fragment.setArguments(args);
        fragment.setTargetFragment(parent, 1);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        cameraView = new CameraCaptureView(getActivity());
        return cameraView;
    }

    @Override
    public void onResume() {
        super.onResume();

        CaptureCallback callback = (CaptureCallback) getTargetFragment();
        List<Integer> cameraIds = CameraUtils.getCameraIds(useFrontCamera());
        // With no camera of the wanted facing, the error goes to the callback and the preview is
        // never started.
        if (cameraIds.size() == 0) {
            callback.onError(new RuntimeException("No camera ids???"));
            return;
        }
        // Only the first matching camera is used, even when several share the wanted facing.
        int cameraId = cameraIds.get(0);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Front cameras get the mirror flag, which feeds both the orientation calculation and the
        // capture view.
        final boolean rotationNeeded = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        int rotation = (CameraUtils.getDisplayOrientation(
                CameraUtils.getDisplayRotation(getActivity().getWindowManager().getDefaultDisplay()),
                info.orientation, rotationNeeded));

        cameraView.startCamera(cameraId, rotation, rotationNeeded, callback);
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause so the camera is let go on every pause and reopened by the
        // next onResume.
        cameraView.stop();
        super.onPause();
    }

    private boolean useFrontCamera() {
        return getArguments().getBoolean("capture.use_front", false);
    }

    /** Takes a picture. */
    public void releaseCamera() {
        cameraView.takePicture();
    }

}
