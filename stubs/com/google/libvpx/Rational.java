// Stand-in for the native VP8 codec's fraction (libvpx cannot be had): the stream timebase.
package com.google.libvpx;

public class Rational {
    private final long num;
    private final long den;

    public Rational(long num, long den) {
        this.num = num;
        this.den = den;
    }

    public long num() {
        return num;
    }

    public long den() {
        return den;
    }
}
