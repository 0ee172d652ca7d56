/*
 * Reusable Rx operators: a subscriber that only logs errors, transformers that tie a stream to an
 * activity or fragment through AppObservable, and transformers that add exponential-backoff
 * retries via ExponentialBackoffRetry. The two static retry methods apply the same transformers to
 * an Observable directly.
 */
package com.duolingo.testcenter.support;

import android.app.Activity;
import android.app.Fragment;
import rx.Observable;
import rx.Observer;
import rx.android.app.AppObservable;

public class RxTransformers {
  public static <T> Observer<T> silentSubscriber() {
    // Returns a new instance on each call, since an Rx Subscriber can't be resubscribed once
    // unsubscribed.
    return new ErrorLoggingSubscriber<>();
  }

  public static <T> Observable.Transformer<T, T> observeOnActivity(final Activity activity) {
    return new Observable.Transformer<T, T>() {
      @Override
      public Observable<T> call(Observable<T> obs) {
        return AppObservable.bindActivity(activity, obs);
      }
    };
  }

  public static <T> Observable.Transformer<T, T> observeOnFragment(final Fragment fragment) {
    return new Observable.Transformer<T, T>() {
      @Override
      public Observable<T> call(Observable<T> obs) {
        return AppObservable.bindFragment(fragment, obs);
      }
    };
  }

  /**
   * maxAttempts counts retries: with 3, the source runs up to four times before the error reaches
   * the subscriber.
   */
  public static <T> Observable.Transformer<T, T> retryWithBackoff(final int maxAttempts) {
    return new Observable.Transformer<T, T>() {
      @Override
      public Observable<T> call(Observable<T> obs) {
        // A new handler is created each time the transformer is applied, so each composed stream
        // counts its attempts from 1.
        return obs.retryWhen(new ExponentialBackoffRetry(maxAttempts));
      }
    };
  }

  /**
   * Same as retryWithBackoff with every schedule parameter given explicitly; jitter 0 disables
   * randomization.
   */
  public static <T> Observable.Transformer<T, T> retryWithCustomBackoff(
      final int maxAttempts, final int initialDelayMs, final double backoffFactor, final double jitter) {
    return new Observable.Transformer<T, T>() {
      @Override
      public Observable<T> call(Observable<T> obs) {
        return obs.retryWhen(new ExponentialBackoffRetry(maxAttempts, initialDelayMs, backoffFactor, jitter));
      }
    };
  }

  /** @deprecated Prefer using {@link #retryWithBackoff(int)}. */
  @Deprecated
  public static <T> Observable<T> retryBackoff(Observable<T> o, int maxAttempts) {
    return o.compose(RxTransformers.retryWithBackoff(maxAttempts));
  }

  /** @deprecated Prefer using {@link #retryWithCustomBackoff(int, int, double, double)}. */
  @Deprecated
  public static <T> Observable<T> retryBackoffCustom(Observable<T> o, int maxAttempts, final int initialDelayMs, final double backoffFactor, final double jitter) {
    return o.compose(RxTransformers.retryWithCustomBackoff(maxAttempts, initialDelayMs, backoffFactor, jitter));
  }
}
