// Stand-in: the analytics service's client. One instance per project token; it keeps the events
// it is given, each with the distinct id it was sent under, and logs them (nothing leaves the
// device). A flush logs the events kept since the last flush.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MixpanelAPI {
    private static final String TAG = "MixpanelStandIn";
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    /** Every event tracked: {"event": name, "distinct_id": id, "properties": {...}}. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final String token;
    private int flushed;
    /**
     * A new random id each time an instance is made, whereas Mixpanel stores the anonymous id on
     * the device so it lasts across launches.
     */
    private String distinctId = UUID.randomUUID().toString();

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** The instance for this token. */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = INSTANCES.get(token);
        if (instance == null) {
            instance = new MixpanelAPI(token);
            INSTANCES.put(token, instance);
        }
        return instance;
    }

    /** Tracks an event under the current distinct id. */
    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("distinct_id", distinctId);
            // Only the caller's properties are kept, while Mixpanel also adds its own, such as the
            // time, the token and device details.
            event.put("properties", properties != null ? properties : new JSONObject());
        } catch (org.json.JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        events.add(event);
        Log.i(TAG, token + " track " + event);
    }

    /** Identifies the user: later events go under this distinct id. */
    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
        Log.i(TAG, token + " identify " + distinctId);
    }

    /** The current distinct id (a random id until identify). */
    public synchronized String getDistinctId() {
        return distinctId;
    }

    /** Sends what is queued: here, logs the events kept since the last flush. */
    public synchronized void flush() {
        int size = events.size();
        Log.i(TAG, token + " flush " + (size - flushed) + " events");
        flushed = size;
    }
}
