// Adapter: commons-io's ByteArrayOutputStream under the short name the app calls;
// a() resets it, b() returns its bytes. An OutputStream of its own, so write(byte[]) keeps
// OutputStream's IOException as the callers expect.
package org.a.a.a.b;

import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.OutputStream;

public class a_2 extends OutputStream {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Override
    public void write(int b) {
        bytes.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        bytes.write(b, off, len);
    }

    public void a() {
        bytes.reset();
    }

    public byte[] b() {
        return bytes.toByteArray();
    }
}
