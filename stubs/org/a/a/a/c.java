// Adapter: the file helpers the app calls under a short name, handed to commons-io's FileUtils.
package org.a.a.a;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class c {
    private c() {
    }

    /** Copies the stream into the file, creating its folders. */
    public static void a(InputStream source, File destination) throws IOException {
        FileUtils.copyInputStreamToFile(source, destination);
    }

    /** Writes the text to the file as UTF-8, creating its folders. */
    public static void a(File file, String data) throws IOException {
        FileUtils.writeStringToFile(file, data, StandardCharsets.UTF_8);
    }

    /** Moves a file; fails if the destination exists. */
    public static void b(File source, File destination) throws IOException {
        FileUtils.moveFile(source, destination);
    }

    /** Deletes a file or folder, never throwing. */
    public static boolean d(File file) {
        return FileUtils.deleteQuietly(file);
    }
}
