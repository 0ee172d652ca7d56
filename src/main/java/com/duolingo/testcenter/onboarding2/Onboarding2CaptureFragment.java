/*
 * Runs the full-screen camera step for the selfie or the ID picture, the choice kept in the
 * arguments under "target". The layout hosts a CameraCaptureFragment that reports back through
 * CaptureCallback, and the capture button disables itself and calls releaseCamera. The callbacks
 * arrive off the main thread, so onFrameCaptured decodes and turns the frame there and then posts
 * to the main looper. On that thread the picture goes to the PictureHolder and the retake screen
 * for the same target opens.
 */
package com.duolingo.testcenter.onboarding2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.ExamErrorActivity;
import com.duolingo.testcenter.PictureHolder;
import com.duolingo.testcenter.R;
import com.duolingo.testcenter.widget.CaptureCallback;
import timber.log.Timber;

/**
 * Shows the camera for the selfie or the ID picture. A captured frame goes to the PictureHolder
 * and the retake screen shows it.
 */
public class Onboarding2CaptureFragment extends BaseOnboarding2Fragment implements CaptureCallback {

    public enum CaptureTarget {
        SELFIE, ID;

        public boolean isId() {
            return this == ID;
        }
    }

    public static class CaptureScreenState extends ScreenState {
        private final boolean id;

        public CaptureScreenState(boolean id) {
            this.id = id;
        }

        @Override
        public BaseOnboarding2Fragment createFragment() {
            return newInstance(id ? CaptureTarget.ID : CaptureTarget.SELFIE);
        }
    }

    /**
     * Main-looper handler that moves camera callbacks back to the UI thread before any fragment or
     * host state is touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraCaptureFragment cameraFragment;

    public static Onboarding2CaptureFragment newInstance(CaptureTarget target) {
        Onboarding2CaptureFragment fragment = new Onboarding2CaptureFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than in a field, so getTarget still returns it after the
        // system recreates the fragment.
        args.putSerializable("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    private CaptureTarget getTarget() {
        return (CaptureTarget) getArguments().getSerializable("target");
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding2_capture, container, false);
        ((TextView) root.findViewById(R.id.onboarding2_capture_title)).setText(getTitle());
        root.findViewById(R.id.onboarding2_capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from calling releaseCamera again;
                // nothing in this fragment enables it again.
                v.setEnabled(false);
                cameraFragment.releaseCamera();
            }
        });

        // The camera fragment joins this one's fragment manager, as its target must.
        cameraFragment = (CameraCaptureFragment)
                getFragmentManager().findFragmentById(R.id.onboarding2_capture_camera);
        // After recreation the manager already holds the camera fragment, so a new one is added
        // only when none is found; adding again would stack two.
        if (cameraFragment == null) {
            // The selfie and the ID are both taken with the front camera, the one the exam needs.
            cameraFragment = CameraCaptureFragment.newInstance(true, this);
            getFragmentManager().beginTransaction()
                    .add(R.id.onboarding2_capture_camera, cameraFragment).commit();
        }
        return root;
    }

    @Override
    public void release() {
        getFragmentManager().beginTransaction().remove(cameraFragment).commit();
        super.release();
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    /** Called on the camera thread. */
    @Override
    public void onError(final Throwable t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the fragment was detached, when there is no host to show
                // the error.
                if (isAdded()) {
                    getOnboardingHost().showError(ExamErrorActivity.ErrorFlag.CAMERA, t);
                }
            }
        });
    }

    /**
     * Called on the camera thread with the JPEG frame, or null when the camera had none yet. The
     * picture is turned as the preview showed it.
     */
    @Override
    public void onFrameCaptured(byte[] frame, int orientation, boolean mirrored) {
        Bitmap picture = null;
        // A null frame, or bytes that do not decode, leave picture null; null is still stored and
        // the retake screen still opens.
        if (frame != null) {
            Bitmap raw = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            if (raw != null) {
                Matrix matrix = new Matrix();
                // postScale then postRotate flips first and turns second: a mirrored frame with
                // orientation 90 is flipped left to right, then turned 90 degrees clockwise.
                if (mirrored) {
                    matrix.postScale(-1, 1);
                }
                matrix.postRotate(orientation);
                picture = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
            }
        }

        final Bitmap captured = picture;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // The picture is stored before navigating, so the retake screen finds it in
                    // the holder tied to this fragment manager.
                    PictureHolder.getInstance(getFragmentManager()).setBitmap(captured);
                    navigateTo(PictureRetakeFragment.newInstance(getTarget()));
                }
            }
        });
    }

    @Override
    public void onSurfaceDestroyed() {
        Timber.d("Camera surface destroyed");
    }

    @Override
    public CharSequence getTitle() {
        return getString(getTarget().isId()
                ? R.string.onboarding2_capture_id_title : R.string.onboarding2_capture_selfie_title);
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public Drawable getIllustration() {
        return null;
    }
}
