package com.duolingo.testcenter.support;

/**
 * Ignores values and completion; only errors are logged.
 */
public class ErrorLoggingSubscriber<T> extends rx.j<T> {
  @Override
  public void a() {
  }

  @Override
  public void a(Throwable e) {
    b.a.a_2.d(e, "Subscriber error!");
  }

  @Override
  public void a(T t) {
  }
}
