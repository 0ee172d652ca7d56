/*
 * Shares one AtomicInteger across a group's threads, so the wrapped callback's onComplete fires
 * when the last of them completes and the count reaches zero. Errors go straight through, one call
 * for each error.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.atomic.AtomicInteger;

/*
* Waits for all recorders of a group to complete, then forwards the
* original callback
* */
class CompletionCounter implements EncoderCallback {
    final RecorderGroup owner;
    final AtomicInteger remaining;
    final EncoderCallback listener;

    CompletionCounter(RecorderGroup owner, AtomicInteger remaining, EncoderCallback listener) {
        this.owner = owner;
        this.remaining = remaining;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        if (remaining.decrementAndGet() == 0) {
            listener.onComplete();
        }
    }

    @Override
    public void onError(Throwable e) {
        listener.onError(e);
    }
}
