// Stand-in for the native VP8 encoder (libvpx cannot be had): no compression. Each frame it is
// given is checked against its pixel format and size, then packed unchanged into one packet whose
// pts is the frame's start time (millisecond timebase).
package com.google.libvpx;

import java.util.Collections;
import java.util.List;

public class LibVpxEnc {
    private LibVpxEncConfig config;

    public LibVpxEnc(LibVpxEncConfig config) throws LibVpxException {
        if (config == null || config.isClosed()) {
            throw new LibVpxException("No encoder configuration");
        }
        this.config = config;
    }

    /**
     * @param fourcc pixel format of the frame (I420, YV12, NV12, NV21, YUY2, RGBP or 24BG)
     * @return one packet holding the frame's bytes
     */
    public List<VpxCodecCxPkt> convertScaleByteEncodeFrame(byte[] frame, long startTime, long duration,
                                                          long fourcc, int width, int height) throws LibVpxException {
        if (config == null) {
            throw new LibVpxException("Encoder closed");
        }
        long pixels = (long) width * height;
        long needed;
        if (fourcc == fourcc("I420") || fourcc == fourcc("YV12") || fourcc == fourcc("NV12") || fourcc == fourcc("NV21")) {
            needed = pixels * 3 / 2;
        } else if (fourcc == fourcc("YUY2") || fourcc == fourcc("RGBP")) {
            needed = pixels * 2;
        } else if (fourcc == fourcc("24BG")) {
            needed = pixels * 3;
        } else {
            throw new LibVpxException("Unknown pixel format " + fourcc);
        }
        if (frame == null || pixels <= 0 || frame.length < needed) {
            throw new LibVpxException("Frame holds " + (frame == null ? 0 : frame.length) + " bytes, "
                    + width + "x" + height + " needs " + needed);
        }
        byte[] copy = new byte[(int) needed];
        System.arraycopy(frame, 0, copy, 0, copy.length);
        // Always exactly one packet per frame, with the duration unused and no scaling to a
        // configured size, whereas the native encoder may hold frames back and return no packet
        // for some.
        return Collections.singletonList(new VpxCodecCxPkt(copy, startTime));
    }

    public void close() {
        config = null;
    }

    private static long fourcc(String code) {
        return code.charAt(0) | code.charAt(1) << 8 | code.charAt(2) << 16 | (long) code.charAt(3) << 24;
    }
}
