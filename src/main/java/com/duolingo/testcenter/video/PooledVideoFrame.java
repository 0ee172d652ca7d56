/*
 * Presents one captured picture's bytes, timing, size and format as a VideoFrame tied to the
 * PendingFrame it came from. release offers that PendingFrame back to the shared pool so a later
 * capture can use it again. offer never blocks: if the pool is a bounded queue that is already
 * full, the holder is not returned.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.BlockingQueue;

public class PooledVideoFrame implements VideoFrame {

	private final byte[] data;
	final long startTime;
	/**
	 * Not final and visible within the package, so same-package code can change the duration after
	 * construction.
	 */
	long duration;

	private final int format;
	private final int width;
	private final int height;

    private final PendingFrame frame;
    private final BlockingQueue<PendingFrame> pool;

	public PooledVideoFrame(BlockingQueue<PendingFrame> pool, PendingFrame frame,
			byte[] data, long startTime, long duration, 
			int width, int height, int format) {
        this.pool = pool;
		this.frame = frame;
		this.data = data;
		this.startTime = startTime;
		this.duration = duration;
		this.width = width;
		this.height = height;
		this.format = format;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getFormat() {
		return format;
	}
	
	@Override
	public void release() {
        this.pool.offer(this.frame);
    }

}
