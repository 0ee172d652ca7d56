package com.duolingo.testcenter.onboarding2;

import com.duolingo.testcenter.ExamErrorActivity;
import com.duolingo.testcenter.ExamOnboarding2Activity;

/**
 * Interface for the host of Onboarding2 fragments to expose functionality they may want to use
 */
public interface OnboardingHost {
    /**
     * Fragments hand the next screen to the host through this.
     */
    void showFragment(BaseOnboarding2Fragment onboarding2Fragment);
    /**
     * Called when the picture on the retake screen is accepted.
     */
    void finish();

    void onPreviousClicked();

    void setCurrentStep(int pageNum);

    /**
     * The cause travels with the flag so both reach the host.
     */
    void showError(ExamErrorActivity.ErrorFlag errorFlag, Throwable throwable);

    BaseOnboarding2Fragment.ScreenState getScreenState();

    ExamOnboarding2Activity.Onboarding2State getOnboardingState();
}
