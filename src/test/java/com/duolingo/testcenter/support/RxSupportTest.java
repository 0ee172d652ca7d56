/*
 * Tests the Rx helpers in the support package: retryBackoff resubscribing a failing source,
 * ThrottleFilter letting one item through per interval, OrFilter passing what either filter
 * passes, and ArrayLookup mapping indexes with 0 past the end. failingTimes builds an observable
 * that errors on its first N subscriptions and then emits "done", with a counter showing how many
 * subscriptions retryBackoff made.
 */
package com.duolingo.testcenter.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.functions.Func1;

@RunWith(RobolectricTestRunner.class)
public class RxSupportTest {

    private static Observable<String> failingTimes(final int failures, final AtomicInteger subscriptions,
                                               final IOException error) {
        return Observable.create(subscriber -> {
            // Counting per subscription makes each retry a new attempt; with failures 2 the third
            // subscription succeeds.
            if (subscriptions.incrementAndGet() <= failures) {
                subscriber.onError(error);
            } else {
                subscriber.onNext("done");
                subscriber.onCompleted();
            }
        });
    }

    @Test
    public void retryBackoffRetriesUntilTheStreamSucceeds() {
        AtomicInteger subscriptions = new AtomicInteger();
        Observable<String> retried = RxTransformers.retryBackoff(
                failingTimes(2, subscriptions, new IOException("down")), 3);

        assertEquals("done", retried.toBlocking().single());
        // Two failures plus the successful try make three subscriptions, within the 3 allowed.
        assertEquals(3, subscriptions.get());
    }

    @Test
    public void retryBackoffGivesUpWithTheOriginalErrorAfterMaxAttempts() {
        AtomicInteger subscriptions = new AtomicInteger();
        IOException error = new IOException("always down");
        Observable<String> retried = RxTransformers.retryBackoff(
                failingTimes(Integer.MAX_VALUE, subscriptions, error), 1);

        // materialize turns the error into a notification, so it can be read without the blocking
        // call throwing.
        Throwable received = retried.materialize().toBlocking().single().getThrowable();
        assertSame(error, received);
        // With 1 allowed, the first try and one retry make two subscriptions before the very same
        // error passes through.
        assertEquals(2, subscriptions.get());
    }

    @Test
    public void throttleFilterAndOrFilterFilterAStream() {
        ThrottleFilter<Integer> throttle = new ThrottleFilter<>(60_000);
        Func1<Integer, Boolean> isFive = value -> value == 5;

        List<Integer> passed = Observable.just(1, 2, 5, 3)
                .filter(new OrFilter<>(throttle, isFive))
                .toList().toBlocking().single();

        // 1 passes the throttle and starts its 60 s interval; 2 and 3 fall inside it and fail both
        // filters, while 5 passes through isFive.
        assertEquals(List.of(1, 5), passed);
    }

    @Test
    public void throttleFilterDropsCallsInsideTheIntervalWithoutMovingIt() throws InterruptedException {
        ThrottleFilter<String> throttle = new ThrottleFilter<>(1000);

        assertEquals(true, throttle.allow("first"));
        Thread.sleep(200);
        assertEquals(false, throttle.allow("too soon"));
        Thread.sleep(900);
        // 1,100 ms after the first allowed call, past its 1,000 ms interval; the rejected call at
        // 200 ms did not restart the interval.
        assertEquals(true, throttle.allow("interval passed since the first"));
    }

    @Test
    public void arrayLookupMapsIndexesAndYieldsZeroPastTheEnd() {
        ArrayLookup everyOther = new ArrayLookup(new int[] {10, 20, 30}) {
            @Override
            int mapIndex(int i) {
                return i * 2;
            }
        };

        assertEquals(10, everyOther.lookup(0));
        assertEquals(30, everyOther.lookup(1));
        // Index 2 maps to 4, past the end of the three-element array, so lookup returns 0.
        assertEquals(0, everyOther.lookup(2));
    }
}
