/*
 * Audio frame whose sample array is borrowed from a shared queue. The getters expose the array,
 * the count of valid samples and the timestamp, and release puts the array back on that queue.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.BlockingQueue;

/**
 * Frame backed by a pooled array. release hands the array back to the pool so the recorder can
 * reuse it.
 */
class PooledAudioFrame implements AudioFrame {
  private final BlockingQueue<short[]> pool;
  private final short[] samples;
  /**
   * Only the first length entries of samples are valid; the array may be longer.
   */
  private final int length;
  private final int timestamp;

  public PooledAudioFrame(BlockingQueue<short[]> pool, short[] samples, int length, int timestamp) {
    this.pool = pool;
    this.samples = samples;
    this.length = length;
    this.timestamp = timestamp;
  }

  @Override
  public short[] getSamples() {
    return samples;
  }

  @Override
  public int getLength() {
    return length;
  }

  @Override
  public int getOffset() {
    // The offset is the sample-index timestamp computed by the recorder.
    return timestamp;
  }

  @Override
  public void release(){
    // offer never blocks: if the queue is bounded and full, the array is simply not returned. Each
    // call offers the same array again, so releasing a frame twice puts it in the pool twice.
    pool.offer(samples);
  }
}
