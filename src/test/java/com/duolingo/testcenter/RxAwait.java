/*
 * Test helper that turns an asynchronous Rx stream into a finished TestSubscriber by pumping
 * Robolectric's main looper.
 */
package com.duolingo.testcenter;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * Subscribes to a stream and runs the main looper until it ends or emits.
 */
public final class RxAwait {

    public static <T> TestSubscriber<T> await(Observable<T> observable) throws InterruptedException {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // Gives up after 20 seconds by failing the test with "no result"; the condition is checked
        // before each wait, so a stream that already finished returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (subscriber.getOnNextEvents().isEmpty() && subscriber.getOnErrorEvents().isEmpty()
                && subscriber.getCompletions() == 0) {
            if (System.currentTimeMillis() > end) {
                fail("no result");
            }
            // Runs queued main-looper tasks so results posted to the main thread can be delivered;
            // the 10 ms sleep gives background threads time to make progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return subscriber;
    }
}
