// Stand-in for the native VP8 codec's error (libvpx cannot be had): thrown when a frame or a
// configuration cannot be packed.
package com.google.libvpx;

public class LibVpxException extends Exception {
    public LibVpxException(String message) {
        super(message);
    }
}
