/*
 * Supplies retry delays that grow geometrically with the attempt number, randomly scaled by a
 * jitter factor, and rethrows the error once the attempt count passes maxAttempts.
 */
package com.duolingo.testcenter.support;

class ExponentialBackoffRetry extends RetryHandler {
  private final int maxAttempts;
  private final int initialDelayMs;
  private final double backoffFactor;
  private final double jitter;

  public ExponentialBackoffRetry(int maxAttempts, int initialDelayMs, double backoffFactor, double jitter) {
    super();
    this.maxAttempts = maxAttempts;
    this.initialDelayMs = initialDelayMs;
    this.backoffFactor = backoffFactor;
    this.jitter = jitter;
  }

  public ExponentialBackoffRetry(int maxAttempts) {
    // Retry attempts at 500ms, 1s, 2s, 4s, etc with ± 25% jitter
    this(maxAttempts, 500, 2, 0.25);
  }

  @Override
  protected int delayFor(Throwable throwable, int attempt) throws Throwable {
    if (attempt > maxAttempts) {
      throw throwable;
    } else {
      // Attempt 3 with defaults: 500 × 2² = 2000 ms, then jitter scales it into [1500, 2500).
      double delay = initialDelayMs * Math.pow(backoffFactor, attempt - 1);

      if (jitter > 0) {
        delay = delay * ((1 - jitter) + (2 * jitter * Math.random()));
      }

      // Clamps a negative result, possible when jitter exceeds 1, to zero; the int cast truncates.
      return (int) Math.max(delay, 0);
    }
  }
}
