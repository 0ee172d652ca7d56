/*
 * Counts frames and bytes going into and out of an encoder, plus elapsed time. The counts are kept
 * in AtomicLongs, which same-package code can update while any thread reads them through the
 * getters.
 */
package com.duolingo.testcenter.video;

import java.util.concurrent.atomic.AtomicLong;

public class EncoderStats {
	AtomicLong framesIn = new AtomicLong(0);
	AtomicLong framesOut = new AtomicLong(0);
	AtomicLong bytesIn = new AtomicLong(0);
	AtomicLong bytesOut = new AtomicLong(0);
	AtomicLong elapsedTime = new AtomicLong(0);
	
	public long getFramesIn() { return framesIn.get(); }
	public long getFramesOut() { return framesOut.get(); }
	
	public long getBytesIn() { return bytesIn.get(); }
	public long getBytesOut() { return bytesOut.get(); }
	
	public long getElapsedTime() { return elapsedTime.get(); }
	
	/**
	 * Prints each in and out pair side by side, e.g. "Frames: (10 | 9), Bytes: (4096 | 1200),
	 * Time: 350".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder
			.append("Frames: (").append(getFramesIn()).append(" | ").append(getFramesOut()).append(")")
			.append(", Bytes: (").append(getBytesIn()).append(" | ").append(getBytesOut()).append(")")
			.append(", Time: ").append(getElapsedTime());
		
		return builder.toString();
	}
}
