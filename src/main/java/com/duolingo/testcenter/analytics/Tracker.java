/*
 * The common contract for analytics sinks: event tracking with properties, user identification and
 * aliasing.
 */
package com.duolingo.testcenter.analytics;

import java.util.Map;

public interface Tracker {

    void track(String msg, Map<String, Object> properties);

    void identify(String distinctId);

    void alias(String anonUser);

}
