/*
 * Wraps one camera preview buffer as a VideoFrame with its capture time, size and pixel format.
 * Releasing the frame posts the byte array back through the CameraHandler, so the recorder thread
 * can give it to the camera again.
 */
package com.duolingo.testcenter.video;

class CameraFrame implements VideoFrame {
    private final CameraHandler handler;
    final byte[] data;
    final long timestamp;
    /**
     * Not final: the recorder fills it in when the next frame arrives, as the gap between the two
     * timestamps.
     */
    long duration;
    final int width;
    final int height;
    final int format;

    public CameraFrame(CameraHandler handler, byte[] data, long timestamp, long duration, int width, int height, int format) {
        this.handler = handler;
        this.data = data;
        this.timestamp = timestamp;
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
        return timestamp;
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
        handler.returnBuffer(data);
    }
}
