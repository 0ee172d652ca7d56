package com.duolingo.testcenter.offboarding2;

/**
 * The current state of the offboarding flow.
 */
class OffboardingState {

  /**
   * Whether a screen is loading.
   */
  boolean isLoading;

  /**
   * Whether the exam has been submitted.
   */
  boolean isSubmitted;

  /**
   * The user's email address.
   */
  String email;

  /**
   * The user's NPS score.
   */
  Integer score;

  /**
   * Whether the user has rated the app.
   */
  boolean isRated;

  /**
   * Whether the user has dismissed the screen.
   */
  boolean isDismissed;

  /**
   * Whether the exam is ready.
   */
  boolean isReady;
}
