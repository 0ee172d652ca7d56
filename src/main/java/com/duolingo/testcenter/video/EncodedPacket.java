package com.duolingo.testcenter.video;

/**
 * flags is returned by getPosition. The encoder passes -1, 0 or a header length.
 */
class EncodedPacket implements Chunk {
	
	private final byte[] data;
    private final int flags;
	public EncodedPacket(byte[] data, int flags) {
		this.data = data;
        this.flags = flags;
	}
	
	@Override
	public byte[] getData() { return data; }

	@Override
	public int getPosition() { return this.flags; }

	@Override
	public void recycle() { }
}
