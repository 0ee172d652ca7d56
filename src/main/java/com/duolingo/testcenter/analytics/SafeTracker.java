/*
 * Guards a single delegate tracker. Calls are dropped when the delegate is null, and track also
 * drops null event names and any name in Analytics.getBlockedEvents(). Properties are copied
 * through Analytics.copyProperties before they are passed on.
 */
package com.duolingo.testcenter.analytics;

import java.util.Map;
import java.util.Set;

class SafeTracker implements Tracker {

    private final Tracker delegate;

    public SafeTracker(final Tracker tracker) {
        delegate = tracker;
    }

    @Override
    public void track(final String msg, final Map<String, Object> properties) {
        if (delegate == null || msg == null) {
            return;
        }

        // The blocked set is fetched on each track call and is not cached in this class.
        final Set<String> blockedEvents = Analytics.getBlockedEvents();
        if (blockedEvents != null && blockedEvents.contains(msg)) {
            return;
        }

        final Map<String, Object> map = Analytics.copyProperties(properties);

        delegate.track(msg, map);
    }

    @Override
    public void identify(final String distinctId) {
        if (delegate != null) {
            delegate.identify(distinctId);
        }
    }

    @Override
    public void alias(final String anonUser) {
        if (delegate != null) {
            delegate.alias(anonUser);
        }
    }

}
