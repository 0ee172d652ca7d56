// Adapter: the stream helpers the app calls under a short name, handed to commons-io's IOUtils.
package org.a.a.a;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class e {
    private e() {
    }

    /** Closes, ignoring null and errors. */
    public static void a(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    /** Reads the whole stream into memory and returns it as a stream of its own. */
    public static InputStream b(InputStream input) throws IOException {
        return IOUtils.toBufferedInputStream(input);
    }
}
