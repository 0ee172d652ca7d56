// Adapter: commons-io's ByteArrayOutputStream under the short name the app calls;
// a() resets it, b() returns its bytes.
package org.a.a.a.b;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class a_2 extends ByteArrayOutputStream {
    public void a() {
        reset();
    }

    public byte[] b() {
        return toByteArray();
    }
}
