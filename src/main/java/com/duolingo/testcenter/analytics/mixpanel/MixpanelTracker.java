/*
 * Adapts Tracker calls to a MixpanelAPI instance obtained once in the constructor. track converts
 * the property map into a JSONObject one entry at a time, and identify passes the id straight
 * through. alias builds a "$create_alias" event and sends it through this class's own track
 * method.
 */
package com.duolingo.testcenter.analytics.mixpanel;

import android.content.Context;

import com.duolingo.testcenter.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MixpanelTracker implements Tracker {

    private final MixpanelAPI mixpanel;

    public MixpanelTracker(final Context context) {
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    @Override
    public void track(final String eventName, final Map<String, Object> eventProperties) {
        // A null properties map produces an empty JSONObject rather than null.
        mixpanel.track(eventName, toJsonObject(eventProperties));
    }

    @Override
    public void identify(final String distinctId) {
        mixpanel.identify(distinctId);
    }

    private JSONObject toJsonObject(final Map<String, Object> eventProperties) {
        final JSONObject json = new JSONObject();
        if (eventProperties != null) {
            for (final Map.Entry<String, Object> entry : eventProperties.entrySet()) {
                try {
                    // An entry that JSONObject rejects, such as a non-finite double or a null key,
                    // is logged and skipped, and the remaining entries still go in.
                    json.put(entry.getKey(), entry.getValue());
                } catch (final JSONException ex) {
                    Timber.e(ex, "Failed to put " + entry.getKey());
                }
            }
        }
        return json;
    }

    /**
     * Does nothing when mixpanel.getDistinctId() already equals anonUser. Otherwise sends
     * "$create_alias" with distinct_id set to mixpanel.getDistinctId() and alias set to anonUser,
     * between two mixpanel.flush() calls.
     */
    @Override
    public void alias(final String anonUser) {
        final String current = mixpanel.getDistinctId();
        // equals is called on current, so current must be non-null here.
        if (!current.equals(anonUser)) {
            final Map<String, Object> properties = new HashMap<String, Object>();

            properties.put("distinct_id", current);
            properties.put("alias", anonUser);

            mixpanel.flush();
            // The alias event goes through the same conversion as any other event, so its two
            // properties become JSON fields.
            track("$create_alias", properties);
            mixpanel.flush();
        }
    }
}
