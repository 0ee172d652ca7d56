/*
 * A Tracker whose three methods only write to the debug log, so it keeps no state and needs no
 * setup or call order.
 */
package com.duolingo.testcenter.analytics;

import java.util.Map;

import timber.log.Timber;

/**
 * Reaches nothing else: each call becomes one readable string passed to Timber.tag("DebugTracker").d.
 */
class DebugTracker implements Tracker {
    @Override
    public void track(final String msg, final Map<String, Object> properties) {
        // The properties are appended through the map's toString, so a null map prints as "null".
        Timber.tag("DebugTracker").d("Tracking event: <" + msg + "> " + properties);
    }

    @Override
    public void identify(final String distinctId) {
        Timber.tag("DebugTracker").d("Identify user: " + distinctId);
    }

    @Override
    public void alias(final String anonUser) {
        Timber.tag("DebugTracker").d("Alias: " + anonUser);

    }
}
