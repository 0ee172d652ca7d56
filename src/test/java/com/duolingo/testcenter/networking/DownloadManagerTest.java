/*
 * Runs DownloadManager from the app's network client against a local ExamServer that serves files
 * from a temporary folder. One test downloads a file and compares its contents. The other expects
 * both a missing path and an unparsable URL to fail with an IOException cause and leave no file at
 * the destination. Each test starts its own server, and stopServer shuts it down afterwards.
 */
package com.duolingo.testcenter.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.duolingo.testcenter.DuoApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import examserver.ExamServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by each test when it starts a server; it stays null if the test fails before that, which
     * stopServer checks.
     */
    private ExamServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private File download(String url, File destination) {
        DownloadManager downloads =
                DuoApplication.getInstance().getNetworkClient().getDownloadManager();
        // Blocks until the download emits; failures come out of toBlocking as RuntimeExceptions
        // that wrap the original cause.
        return downloads.download(url, destination).toBlocking().single();
    }

    @Test
    public void savesServedFile() throws Exception {
        File served = folder.newFolder("served");
        Files.write(new File(served, "clip.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Serves the files of the served folder; getUrl gives the base URL that file names are
        // appended to.
        server = new ExamServer(served);
        File destination = new File(folder.getRoot(), "clip.txt");

        // The result is the same destination it was given, now holding the served contents.
        assertEquals(destination, download(server.getUrl() + "/clip.txt", destination));
        assertEquals("hello", new String(Files.readAllBytes(destination.toPath()), "UTF-8"));
    }

    @Test
    public void failsOnMissingFileAndBadUrl() throws Exception {
        server = new ExamServer(folder.newFolder("served"));
        File destination = new File(folder.getRoot(), "missing.txt");
        for (String url : new String[] {server.getUrl() + "/missing.txt", "not a url"}) {
            try {
                download(url, destination);
                fail(url);
            } catch (RuntimeException e) {
                // The URL doubles as the failure message, so a failing case names itself.
                assertTrue(url, e.getCause() instanceof IOException);
            }
            // A failed download must leave no file, partial or empty, at the destination.
            assertFalse(destination.exists());
        }
    }
}
