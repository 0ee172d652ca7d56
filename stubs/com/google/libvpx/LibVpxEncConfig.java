// Stand-in for the native VP8 codec's encoder settings (libvpx cannot be had): a checked frame
// size and a millisecond timebase, since the app's frame times are milliseconds.
package com.google.libvpx;

public class LibVpxEncConfig {
    private boolean closed;

    public LibVpxEncConfig(int width, int height) throws LibVpxException {
        if (width <= 0 || height <= 0) {
            throw new LibVpxException("Bad frame size " + width + "x" + height);
        }
    }

    /** Only the frame times are kept; there is no rate control to set. */
    public void setRCTargetBitrate(int kbps) {
    }

    public Rational getTimebase() {
        // Fixed at one millisecond, while libvpx's default VP8 encoder settings use a timebase of
        // 1/30 second.
        return new Rational(1, 1000);
    }

    boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
