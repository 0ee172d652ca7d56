/*
 * One captured picture: pixel bytes, timing, size and ImageFormat code, released once the encoder
 * is done with it.
 */
package com.duolingo.testcenter.video;

public interface VideoFrame {

	public byte[] getData();

	public long getStartTime();
	public long getDuration();

	public int getWidth();
	public int getHeight();
	public int getFormat();
	
	public void release();
}
