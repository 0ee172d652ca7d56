/*
 * Base class for onboarding pages. Each subclass supplies only its content view, and the host
 * activity acts as the page's OnboardingNavigator.
 */
package com.duolingo.testcenter.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the onboarding shown by an OnboardingNavigator, which holds its next and previous
 * buttons.
 */
public abstract class BaseOnboardingFragment extends Fragment {

    /** The onboarding pages, in order. */
    public enum ScreenState {
        INTRO, MISSING_REQUIREMENTS, CAMERA_PREVIEW
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected OnboardingNavigator getNavigator() {
        // Precondition: the host activity implements OnboardingNavigator, otherwise the cast
        // throws. Before the page is attached, this returns null.
        return (OnboardingNavigator) getActivity();
    }
}
