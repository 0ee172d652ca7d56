package com.duolingo.testcenter.analytics;

import java.util.Map;

import b.a.a_2;

/**
 * Reaches nothing else: each call becomes one readable string passed to a_2.a("DebugTracker").b.
 */
class DebugTracker implements Tracker {
    @Override
    public void track(final String msg, final Map<String, Object> properties) {
        a_2.a("DebugTracker").b("Tracking event: <" + msg + "> " + properties);
    }

    @Override
    public void identify(final String distinctId) {
        a_2.a("DebugTracker").b("Identify user: " + distinctId);
    }

    @Override
    public void alias(final String anonUser) {
        a_2.a("DebugTracker").b("Alias: " + anonUser);

    }
}
