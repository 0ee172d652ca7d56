package com.duolingo.testcenter.support;

import android.app.Activity;
import android.app.Fragment;

import rx.e_2;
import rx.f_2;

public class RxTransformers {
  /**
   * Ignores values and completion and only logs errors, so an error never goes unhandled.
   */
  public static <T> f_2<T> silentSubscriber() {
    return new ErrorLoggingSubscriber<>();
  }

  public static <T> e_2<T, T> observeOnActivity(final Activity activity) {
    return new e_2<T, T>() {
      @Override
      public rx.a_2<T> call(rx.a_2<T> obs) {
        return rx.android.a.a_2.a(activity, obs);
      }
    };
  }

  public static <T> e_2<T, T> observeOnFragment(final Fragment fragment) {
    return new e_2<T, T>() {
      @Override
      public rx.a_2<T> call(rx.a_2<T> obs) {
        return rx.android.a.a_2.a(fragment, obs);
      }
    };
  }

  /**
   * Retries start at 500 ms and double each time with ±25% jitter, up to maxAttempts retries.
   */
  public static <T> e_2<T, T> retryWithBackoff(final int maxAttempts) {
    return new e_2<T, T>() {
      @Override
      public rx.a_2<T> call(rx.a_2<T> obs) {
        return obs.g(new ExponentialBackoffRetry(maxAttempts));
      }
    };
  }

  public static <T> e_2<T, T> retryWithCustomBackoff(
      final int maxAttempts, final int initialDelayMs, final double backoffFactor, final double jitter) {
    return new e_2<T, T>() {
      @Override
      public rx.a_2<T> call(rx.a_2<T> obs) {
        return obs.g(new ExponentialBackoffRetry(maxAttempts, initialDelayMs, backoffFactor, jitter));
      }
    };
  }

  /** @deprecated Prefer using {@link #retryWithBackoff(int)}. */
  @Deprecated
  public static <T> rx.a_2<T> retryBackoff(rx.a_2<T> o, int maxAttempts) {
    return o.a(RxTransformers.retryWithBackoff(maxAttempts));
  }

  /** @deprecated Prefer using {@link #retryWithCustomBackoff(int, int, double, double)}. */
  @Deprecated
  public static <T> rx.a_2<T> retryBackoffCustom(rx.a_2<T> o, int maxAttempts, final int initialDelayMs, final double backoffFactor, final double jitter) {
    return o.a(RxTransformers.retryWithCustomBackoff(maxAttempts, initialDelayMs, backoffFactor, jitter));
  }
}
