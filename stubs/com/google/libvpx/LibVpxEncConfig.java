// Stand-in for the native VP8 codec's encoder settings (libvpx cannot be had): frame size, target
// bitrate and a millisecond timebase, since the app's frame times are milliseconds.
package com.google.libvpx;

public class LibVpxEncConfig {
    private final int width;
    private final int height;
    private int targetBitrate;
    private boolean closed;

    public LibVpxEncConfig(int width, int height) throws LibVpxException {
        if (width <= 0 || height <= 0) {
            throw new LibVpxException("Bad frame size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public void setRCTargetBitrate(int kbps) {
        targetBitrate = kbps;
    }

    public Rational getTimebase() {
        return new Rational(1, 1000);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
