package com.duolingo.testcenter.onboarding;

import com.duolingo.testcenter.ExamOnboardingActivity;

/**
 * The navigator used to handle "top-level" operations from onboarding fragments.
 */
public interface OnboardingNavigator {
    /**
     * This is called when the next button is clicked.
     */
    void onNextClicked();

    /**
     * Called when the user has clicked the previous button.
     */
    void onPreviousClicked();

    /**
     * This is called when the home button is clicked.
     */
    void onHomeClicked();

    /**
     * Returns the state of the onboarding process.
     */
    ExamOnboardingActivity.OnboardingState getOnboardingState();

    /**
     * Gets the current screen state of the onboarding process.
     */
    BaseOnboardingFragment.ScreenState getScreenState();

    /**
     * Enables or disables the next button.
     */
    void setNextEnabled(boolean nextEnabled);
}
