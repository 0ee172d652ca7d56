package com.duolingo.testcenter.video;

import android.os.Handler;

import timber.log.Timber;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base worker thread with a ready latch, a stop flag,
 * listener notifications and processing statistics.
 */
public abstract class WorkerThread extends Thread {
  private final String threadName;
  private final CountDownLatch readyLatch;
  private final AtomicReference<ListenerNotifier> listenerHolder;
  private final EncoderStats stats;

  /**
   * Volatile because it is set from other threads and polled by the worker loop.
   */
  private volatile boolean stopRequested = false;
  private long startTime;
  /**
   * startTime and notified are only touched through begin and end processing on the worker itself.
   */
  private boolean notified = false;

  public WorkerThread(String threadName){
    this.threadName = threadName;
    this.readyLatch = new CountDownLatch(1);
    // Placeholder notifier with no listener, so notifications before setListener do nothing.
    this.listenerHolder = new AtomicReference<>(new ListenerNotifier(null, null));
    this.stats = new EncoderStats();
    this.setName(this.threadName);
  }

  /**
   * @return True if thread has been instructed to stop.
   */
  public boolean isStopRequested(){
    return stopRequested;
  }

  /**
   * Instructs the thread to stop work.
   */
  public void requestStop(){
    stopRequested = true;
  }

  /**
   * Waits for the thread to be ready to use. For proper
   * access, call this right after starting the thread.
   * Execution will not continue until the thread is ready.
   */
  public void awaitReady(){
    // Retries on interrupt, so this returns only once the latch is counted down.
    while(true){
      try {
        readyLatch.await();
        return;
      } catch (InterruptedException ie) {
        Timber.w(ie, "Interrupted while waiting for ready!");
      }
    }
  }

  /**
   * @return Name of the thread
   */
  public String getThreadName(){
    return this.threadName;
  }

  /**
   * Count down the ready latch. Intended to be
   * called by the thread when ready.
   */
  protected final void markReady(){
    readyLatch.countDown();
  }

  /**
   * Sets the listener; its callbacks are posted to a handler
   * created on the calling thread.
   *
   * @param listener Callback for errors and the first written frame. Null to stop events.
   */
  public void setListener(EncoderCallback listener){
    // The no-argument Handler binds to the calling thread's Looper, so this must be called from a
    // thread that has one.
    this.listenerHolder.set(new ListenerNotifier(listener, new Handler()));
  }

  /**
   * Notify the listener about an error.
   * @param e The error.
   */
  protected void notifyError(Throwable e){
    this.listenerHolder.get().notifyError(e);
  }

  /**
   * Marks the start of processing a frame.
   */
  protected void beginProcessing(){
    startTime = System.nanoTime();
    this.setName(threadName + " - processing");
  }

  /**
   * Records processing time and frame/byte counts; notifies the
   * listener when the first frame has been written.
   */
  protected void endProcessing(boolean written, int numBytes){
    this.setName(threadName + " - idle");
    long end = System.nanoTime();
    // An end without a matching begin is ignored. Resetting to zero keeps a second end from
    // counting again.
    if(this.startTime != 0) {
      long diff = end - startTime;
      startTime = 0;
      stats.elapsedTime.addAndGet(diff);
      if(written){
        stats.framesIn.incrementAndGet();
        stats.bytesIn.addAndGet(numBytes);
        // Only the first written frame triggers the listener, once per thread.
        if(!notified){
          notified = true;
          listenerHolder.get().notifyFirstFrame();
        }
      } else {
        stats.framesOut.incrementAndGet();
        stats.bytesOut.addAndGet(numBytes);
      }
    }
  }

  public EncoderStats getStats() {
    return stats;
  }
}
