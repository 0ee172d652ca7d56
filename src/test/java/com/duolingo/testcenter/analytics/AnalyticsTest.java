/*
 * Checks the analytics layer against the events a MixpanelAPI instance records. The tests cover
 * tagging with the install id, blocking by a saved A/B value, alias handling, typed A/B lookups,
 * install-id persistence and the crash dumper. A/B values are written through AbTestManager, so
 * the code under test reads them back from saved state. Event counts are taken relative to a
 * before value, so entries left by earlier calls don't affect the result.
 */
package com.duolingo.testcenter.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.duolingo.testcenter.analytics.mixpanel.MixpanelTracker;
import com.duolingo.testcenter.managers.AbTestManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its events list is read directly to see what Analytics and MixpanelTracker sent.
     */
    private final MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");

    /**
     * The newest event is the last element; this throws if nothing has been recorded yet.
     */
    private JSONObject lastEvent() {
        return mixpanel.events.get(mixpanel.events.size() - 1);
    }

    /**
     * Takes alternating key and value arguments, with keys cast to String: ("count", 7.0, "label",
     * "seven") gives {count=7.0, label=seven}; an odd argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void saveAbValues(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        new AbTestManager(context).setValues(values);
    }

    @Test
    public void trackedEventReachesMixpanelWithInstallId() throws Exception {
        Analytics.trackEvent("intro_2");

        assertEquals("intro_2", lastEvent().getString("event"));
        // Each tracked event is expected to carry the install id under properties.install_id.
        assertEquals(InstallId.getInstallId(context),
                lastEvent().getJSONObject("properties").getString("install_id"));
    }

    @Test
    public void blockedEventsAndNullNamesAreDropped() throws Exception {
        // blocked_events holds a list of event names; trackEvent is expected to skip any name in
        // it.
        saveAbValues("blocked_events", Arrays.asList("intro_1"));
        int before = mixpanel.events.size();

        Analytics.trackEvent("intro_1");
        Analytics.trackEvent(null);
        Analytics.trackEvent("intro_3");

        // Only intro_3 adds an event: the blocked name and the null name add nothing.
        assertEquals(before + 1, mixpanel.events.size());
        assertEquals("intro_3", lastEvent().getString("event"));
    }

    @Test
    public void aliasSkipsUnchangedId() throws Exception {
        MixpanelTracker tracker = new MixpanelTracker(context);
        // identify sets the current distinct id that alias compares against.
        tracker.identify("user-7");
        int before = mixpanel.events.size();

        tracker.alias("user-7");
        // Aliasing to the id already in use records no event.
        assertEquals(before, mixpanel.events.size());

        tracker.alias("anon-1");
        JSONObject properties = lastEvent().getJSONObject("properties");
        assertEquals("$create_alias", lastEvent().getString("event"));
        // The $create_alias event links the current distinct id, user-7, to the new alias anon-1.
        assertEquals("user-7", properties.getString("distinct_id"));
        assertEquals("anon-1", properties.getString("alias"));
    }

    @Test
    public void fixedBucketReadsSavedAbValueElseFallback() {
        // 7.0 is a Double, yet the first check expects the Integer 7 from it; a missing key and a
        // value of another type ("seven") both give the fallback 1.
        saveAbValues("count", 7.0, "label", "seven");

        assertEquals(7, (int) new FixedBucket<>("count", 1, Integer.class).getValue());
        assertEquals(1, (int) new FixedBucket<>("missing", 1, Integer.class).getValue());
        assertEquals(1, (int) new FixedBucket<>("label", 1, Integer.class).getValue());
    }

    @Test
    public void installIdStaysTheSameAcrossLaunches() throws Exception {
        // Clears the static cache by reflection, so the next getInstallId call has to read or
        // create the stored id instead of returning the in-memory one.
        Field cached = InstallId.class.getDeclaredField("installId");
        cached.setAccessible(true);
        cached.set(null, null);
        String first = InstallId.getInstallId(context);

        // With only the cache cleared, the id comes back from shared preferences unchanged.
        cached.set(null, null);
        assertEquals(first, InstallId.getInstallId(context));

        cached.set(null, null);
        // Wiping the install preferences as well forces a new id, which must differ from the
        // first.
        context.getSharedPreferences("com.duolingo.testcenter.install_preferences", Context.MODE_PRIVATE)
                .edit().clear().commit();
        assertNotEquals(first, InstallId.getInstallId(context));
    }

    /**
     * Installs CrashDumper over a recording default handler, crashes a fresh thread with error,
     * and returns what reached the recorder; a non-RuntimeException error would arrive as a
     * ClassCastException instead.
     */
    private List<Throwable> crash(Throwable error) throws Exception {
        List<Throwable> previous = new ArrayList<>();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // This recorder is the default handler in place when CrashDumper installs, so its list
        // shows whether the crash was passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> previous.add(ex));
        try {
            CrashDumper.install(context);
            Thread thread = new Thread(() -> { throw (RuntimeException) error; }, "crashing");
            thread.start();
            // join returns only after the thread has died, by which time its uncaught-exception
            // handling has run.
            thread.join();
        } finally {
            // Restores the original default handler even if install or join throws, so later tests
            // don't inherit these handlers.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        return previous;
    }

    /**
     * The folder the trace files are expected in: the package name plus "-traces" under the public
     * Downloads directory.
     */
    private File tracesDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getPackageName() + "-traces");
    }

    @Test
    public void uncaughtExceptionWritesStackTraceAndReachesPreviousHandler() throws Exception {
        RuntimeException error = new IllegalStateException("camera gone");

        assertEquals(Arrays.asList(error), crash(error));

        File[] traces = tracesDir().listFiles();
        // Exactly one trace file is expected; if the folder was never created, listFiles returns
        // null and this line throws.
        assertEquals(1, traces.length);
        assertTrue(traces[0].getName().endsWith(".stacktrace.txt"));
        assertTrue(new String(Files.readAllBytes(traces[0].toPath()), "UTF-8")
                .contains("IllegalStateException: camera gone"));
    }

    @Test
    public void failedTraceWriteStillReachesPreviousHandler() throws Exception {
        File dir = tracesDir();
        // Creates a plain file where the traces folder should be, so writing the trace has to
        // fail.
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        RuntimeException error = new IllegalStateException("disk");

        assertEquals(Arrays.asList(error), crash(error));
        // The blocking file is left in place, and the error still reached the previous handler.
        assertTrue(dir.isFile());
    }
}
