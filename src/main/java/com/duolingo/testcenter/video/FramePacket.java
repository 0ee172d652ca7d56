/*
 * Wraps one encoded page as a Chunk with no position (-1); recycle frees nothing.
 */
package com.duolingo.testcenter.video;

class FramePacket implements Chunk {
	
	private final byte[] data;
	public FramePacket(final byte[] data) {
		this.data = data;
	}
	
	@Override
	public byte[] getData() { return data; }

	@Override
	public int getPosition() { return -1; }

	@Override
	public void recycle() {
		// Do nothing.
	}
}
