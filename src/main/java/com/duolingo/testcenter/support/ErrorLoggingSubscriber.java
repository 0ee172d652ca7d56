/*
 * Subscriber that ignores items and completion and only logs any error it receives.
 */
package com.duolingo.testcenter.support;

import rx.Subscriber;
import timber.log.Timber;

public class ErrorLoggingSubscriber<T> extends Subscriber<T> {
  @Override
  public void onCompleted() {
  }

  @Override
  public void onError(Throwable e) {
    Timber.e(e, "Subscriber error!");
  }

  @Override
  public void onNext(T t) {
  }
}
