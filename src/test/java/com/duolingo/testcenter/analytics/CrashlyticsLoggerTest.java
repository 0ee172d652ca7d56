/*
 * Plants a CrashlyticsLogger in Timber and sends one error and one info message through it. The
 * test checks that both are formatted and copied into Crashlytics' recorded log lines. It also
 * checks that the exception is recorded and that the error is still printed to the Android log
 * that ShadowLog captures.
 */
package com.duolingo.testcenter.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsLoggerTest {

    @Test
    public void loggingFacadeReachesPlantedTreesAndLog() {
        Timber.plant(new CrashlyticsLogger());
        IOException error = new IOException("disk full");

        Timber.e(error, "Failed to save %d files", 3);
        Timber.i("Space -- free: %s", 12);

        // Lines are expected as the priority letter, a colon and the formatted message, e.g. "E:
        // Failed to save 3 files".
        assertTrue(Crashlytics.LOGGED.contains("E: Failed to save 3 files"));
        assertTrue(Crashlytics.LOGGED.contains("I: Space -- free: 12"));
        assertTrue(Crashlytics.EXCEPTIONS.contains(error));
        // Matches by prefix because Timber appends the throwable's stack trace to the message;
        // get() fails the test if no such entry was logged.
        ShadowLog.LogItem logged = ShadowLog.getLogs().stream()
                .filter(item -> item.msg.startsWith("Failed to save 3 files")).findFirst().get();
        assertEquals(Log.ERROR, logged.type);
    }
}
