// Stand-in for the native VP8 codec's output packet (libvpx cannot be had): one frame's bytes,
// their size and the frame's pts in timebase units.
package com.google.libvpx;

public class VpxCodecCxPkt {
    public final byte[] buffer;
    public final long sz;
    public final long pts;

    public VpxCodecCxPkt(byte[] buffer, long pts) {
        this.buffer = buffer;
        this.sz = buffer.length;
        this.pts = pts;
    }
}
