/*
 * Base for retryWhen handlers: each error from the source increments a shared attempt counter, and
 * delayFor turns it into a timer whose emission triggers resubscription, or into an error that
 * ends retrying.
 */
package com.duolingo.testcenter.support;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import rx.Observable;
import rx.functions.Func1;

abstract class RetryHandler implements Func1<Observable<? extends Throwable>, Observable<?>> {
  /**
   * Counts from 1 and is never reset, so it spans every retry of one handler instance.
   */
  final AtomicInteger attemptCount = new AtomicInteger(0);

  /**
   * Provides the delay for the requested attempt.
   * After the last allowed attempt, should throw the passed in throwable.
   */
  protected abstract int delayFor(Throwable throwable, int attempt) throws Throwable;

  @Override
  public Observable<?> call(Observable<? extends Throwable> attempts) {
    return retryNotifications(attempts);
  }

  public Observable<?> retryNotifications(Observable<? extends Throwable> attempts) {
    return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
      @Override
      public Observable<?> call(Throwable throwable) {
        int attempt = attemptCount.incrementAndGet();

        try {
          final int delayMs = delayFor(throwable, attempt);
          return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
          // Emitting the thrown error makes retryWhen stop and deliver it to the subscriber.
          return Observable.error(t);
        }
      }
    });
  }
}
