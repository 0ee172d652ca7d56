/*
 * Keeps one static tracker for the whole app; callers run setUp once with a context, then send
 * events by name through trackEvent. Two helpers give the event names blocked by the saved A/B
 * values and build each event's property map from the experiment buckets, the event's own
 * properties and the install id.
 */
package com.duolingo.testcenter.analytics;

import android.content.Context;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.analytics.mixpanel.MixpanelTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App-wide analytics: events go to one CompositeTracker, which hands them to every tracker in
 * trackers, each behind a SafeTracker.
 */
public class Analytics {

    /** The trackers that CompositeTracker fans out to; empty until setUp. **/
    static List<Tracker> trackers = Collections.emptyList();

    /**
     * Created once, when the class loads; setUp replaces the static list, not this object, so the
     * same instance stays in use.
     */
    private static final Tracker tracker = new CompositeTracker();

    /**
     * Restores the experiment buckets and sets the trackers; replaces any trackers set before.
     */
    public static void setUp(final Context context) {
        // The buckets are restored before the trackers are installed.
        ExperimentBucket.loadFromPrefs(context);
        trackers = Arrays.<Tracker>asList(new SafeTracker(new DebugTracker()),
                new SafeTracker(new MixpanelTracker(context)));
    }

    /**
     * Event names never sent, from the saved A/B values ("blocked_events", a list of names);
     * null when none are saved.
     */
    static Set<String> getBlockedEvents() {
        final String[] blocked = ValueLookup.lookup("blocked_events", null, String[].class);
        return blocked != null ? new HashSet<String>(Arrays.asList(blocked)) : null;
    }

    /**
     * A new map: the snapshot of the experiment buckets, the event's own properties over it, and
     * the install id.
     */
    static Map<String, Object> copyProperties(final Map<String, Object> properties) {
        // Later puts win: for snapshot {a=1} and properties {a=2, b=3} the result is {a=2, b=3,
        // install_id=…}, and install_id always overrides an event property of that name.
        final Map<String, Object> result = new HashMap<String, Object>(ExperimentBucket.snapshot());
        if (properties != null) {
            result.putAll(properties);
        }
        result.put("install_id", InstallId.getInstallId(DuoApplication.getInstance()));
        return result;
    }

    public static void trackEvent(final String eventName) {
        // No properties are passed for events sent this way.
        tracker.track(eventName, null);
    }
}
