/*
 * Fans each tracking call out to every tracker in the shared Analytics.trackers collection, in
 * that collection's iteration order. For track, each receiving tracker gets its own new map copy
 * of the properties, so a tracker that changes its map cannot affect the other trackers or the
 * caller.
 */
package com.duolingo.testcenter.analytics;

import java.util.HashMap;
import java.util.Map;

class CompositeTracker implements Tracker {

    @Override
    public void track(final String msg, final Map<String, Object> properties) {
        for (final Tracker tracker : Analytics.trackers) {
            tracker.track(msg, copyProperties(properties));
        }
    }

    @Override
    public void identify(final String distinctId) {
        for (final Tracker tracker : Analytics.trackers) {
            tracker.identify(distinctId);
        }
    }

    @Override
    public void alias(final String anonUser) {
        for (final Tracker tracker : Analytics.trackers) {
            tracker.alias(anonUser);
        }
    }

    /**
     * A null properties map becomes an empty HashMap, so trackers reached through this path never
     * receive null properties.
     */
    private Map<String, Object> copyProperties(final Map<String, Object> properties) {
        final Map<String, Object> result;
        if (properties != null) {
            result = new HashMap<String, Object>(properties);
        } else {
            result = new HashMap<String, Object>();
        }
        return result;
    }
}
