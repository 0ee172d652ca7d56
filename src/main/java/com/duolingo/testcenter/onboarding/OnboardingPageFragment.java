/*
 * Onboarding page that sets its title from the navigator's screen state. On the camera page it
 * adds a front-camera preview fragment and disables the next button if the preview reports an
 * error.
 */
package com.duolingo.testcenter.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.widget.CaptureCallback;
import timber.log.Timber;

/**
 * A page with the title of the navigator's screen state; the camera page shows the front
 * camera's preview under it.
 */
public class OnboardingPageFragment extends BaseOnboardingFragment implements CaptureCallback {

    /**
     * Camera errors may arrive on another thread, so UI changes are posted to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        boolean camera = getNavigator().getScreenState() == ScreenState.CAMERA_PREVIEW;
        ((TextView) root.findViewById(R.id.onboarding_page_title)).setText(
                camera ? R.string.onboarding_camera_title : R.string.onboarding_intro_title);

        // The preview joins this page's fragment manager, as its target must; the navigator
        // removes it with the page.
        if (camera && getFragmentManager().findFragmentById(R.id.onboarding_page_camera) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.onboarding_page_camera, CameraPreviewFragment.newInstance(true, this))
                    .commit();
        }
        return root;
    }

    /** Without a camera the onboarding cannot go on. */
    @Override
    public void onError(Throwable t) {
        Timber.e(t, "Camera preview failed");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page may have been removed before the posted task runs, and getActivity
                // would then be null.
                if (isAdded()) {
                    getNavigator().setNextEnabled(false);
                }
            }
        });
    }

    @Override
    public void onFrameCaptured(byte[] frame, int orientation, boolean mirrored) {
    }

    @Override
    public void onSurfaceDestroyed() {
    }
}
