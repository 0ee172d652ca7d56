package com.duolingo.testcenter.offboarding;

/**
 * Simple struct class holding offboarding data.
 */
class OffboardingDraft {
  /**
   * Fields start as null, zero or false; nothing here checks them.
   */
  String email;
  int hours;
  boolean dirty;
  boolean enabled;
  int retries;
  long timestamp;
}
