/*
 * Declares a package-private class that has no members.
 */
package com.duolingo.testcenter.onboarding;

class OnboardingHelper {
}
