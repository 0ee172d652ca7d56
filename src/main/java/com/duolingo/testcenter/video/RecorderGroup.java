/*
 * Runs a chain of worker threads, source first, that pass data along queues. start wires every
 * thread to one CompletionCounter, launches them last to first so consumers are running before
 * producers, and blocks until each reports ready. stop takes them down first to last, joining
 * each.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.atomic.AtomicInteger;

abstract class RecorderGroup {
    private WorkerThread[] recorders;

    protected void setRecorders(WorkerThread... recorders) {
        this.recorders = recorders;
    }

    public void start(EncoderCallback listener) {
        // One count per thread; the counter reaches zero only after every thread has reported
        // completion.
        AtomicInteger counter = new AtomicInteger(recorders.length);
        EncoderCallback completionListener = new CompletionCounter(this, counter, listener);

        // start threads in reverse order
        for(int i=recorders.length-1; i >= 0; i--) {
            recorders[i].setListener(completionListener);
            recorders[i].start();
        }

        // wait until each one is ready before returning
        for (WorkerThread recorder : recorders) {
            recorder.awaitReady();
        }
    }

    public void stop() {
        for(int i=0; i < recorders.length; i++) {
            recorders[i].setListener(null);
            // The listener is cleared first, so completions during shutdown are not reported.
            recorders[i].requestStop();
            try {
                recorders[i].join();
            } catch (InterruptedException ignore) {}
        }
    }

    public String getStats() {
        StringBuilder builder = new StringBuilder();
        for (WorkerThread recorder : recorders) {
            builder.append(recorder.getThreadName()).append("-").append(recorder.getStats().toString()).append("\n");
        }

        return builder.toString();
    }
}
