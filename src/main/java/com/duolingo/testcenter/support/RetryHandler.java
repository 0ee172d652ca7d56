package com.duolingo.testcenter.support;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

abstract class RetryHandler implements rx.b.f<rx.a_2<? extends Throwable>, rx.a_2<?>> {
  /**
   * The count lives per instance and is never reset, so attempts add up across every failure this
   * handler sees.
   */
  final AtomicInteger attemptCount = new AtomicInteger(0);

  /**
   * Provides the delay for the requested attempt.
   * After the last allowed attempt, should throw the passed in throwable.
   */
  protected abstract int delayFor(Throwable throwable, int attempt) throws Throwable;

  @Override
  public rx.a_2<?> call(rx.a_2<? extends Throwable> attempts) {
    return retryNotifications(attempts);
  }

  public rx.a_2<?> retryNotifications(rx.a_2<? extends Throwable> attempts) {
    return attempts.c(new rx.b.f<Throwable, rx.a_2<?>>() {
      @Override
      public rx.a_2<?> call(Throwable throwable) {
        int attempt = attemptCount.incrementAndGet();

        try {
          final int delayMs = delayFor(throwable, attempt);
          return rx.a_2.b(delayMs, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
          // Emitting the throwable here ends retrying with that error.
          return rx.a_2.b(t);
        }
      }
    });
  }
}
