package com.duolingo.testcenter.offboarding;

/**
 * Simple struct class holding offboarding state.
 */
class OffboardingState {
  /**
   * Nullable, like NpsFragment.score, so an unset score stays distinct from 0.
   */
  Integer score;
  boolean selected;
  boolean submitted;
  boolean completed;
  boolean hasEmail;
  boolean dismissed;
  String message;
}
