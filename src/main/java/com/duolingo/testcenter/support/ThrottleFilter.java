/*
 * Passes a value only when more than intervalMillis have elapsed since the last pass; rejects
 * don't restart the window, so with 1000 ms, calls at 5000, 5900 and 6001 give true, false, true.
 */
package com.duolingo.testcenter.support;

import rx.functions.Func1;

public class ThrottleFilter<T> implements Func1<T, Boolean> {
  private final long intervalMillis;
  private long lastFiredMillis;

  public ThrottleFilter(long millis) {
    this.intervalMillis = millis;
    this.lastFiredMillis = 0;
  }

  @Override
  public Boolean call(T value) {
    return allow(value);
  }

  public Boolean allow(T value) {
    long now = System.currentTimeMillis();
    if (now - lastFiredMillis > intervalMillis) {
      lastFiredMillis = now;
      return true;
    } else {
      return false;
    }
  }
}
