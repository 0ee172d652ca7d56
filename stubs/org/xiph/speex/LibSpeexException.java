// Stand-in for the native Speex codec's error (libspeex cannot be had): thrown when a frame
// cannot be packed.
package org.xiph.speex;

public class LibSpeexException extends Exception {
    public LibSpeexException(String message) {
        super(message);
    }
}
