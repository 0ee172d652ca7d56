package com.duolingo.testcenter.support;

import timber.log.Timber;

/**
 * Ignores values and completion; only errors are logged.
 */
public class ErrorLoggingSubscriber<T> extends rx.j<T> {
  @Override
  public void a() {
  }

  @Override
  public void a(Throwable e) {
    Timber.e(e, "Subscriber error!");
  }

  @Override
  public void a(T t) {
  }
}
