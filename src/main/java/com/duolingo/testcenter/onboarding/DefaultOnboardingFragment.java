package com.duolingo.testcenter.onboarding;

/**
 * A fragment that adds nothing to its parent.
 */
public class DefaultOnboardingFragment extends OnboardingPageFragment {
}
