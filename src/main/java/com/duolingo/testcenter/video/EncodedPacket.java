package com.duolingo.testcenter.video;

/**
 * position is returned by getPosition. The encoder passes -1, 0 or a header length.
 */
class EncodedPacket implements Chunk {
	
	private final byte[] data;
    private final int position;
	public EncodedPacket(byte[] data, int position) {
		this.data = data;
        this.position = position;
	}
	
	@Override
	public byte[] getData() { return data; }

	@Override
	public int getPosition() { return this.position; }

	@Override
	public void recycle() { }
}
