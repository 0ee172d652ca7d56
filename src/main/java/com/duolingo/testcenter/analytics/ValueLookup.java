/*
 * Looks a key up in the map that AbTestManager returns and turns the stored object into the
 * requested type with the app's Gson.
 */
package com.duolingo.testcenter.analytics;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.managers.AbTestManager;
import com.duolingo.testcenter.networking.NetworkClient;

import java.util.Map;

import timber.log.Timber;

/**
 * Reads one of the A/B values that AbTestManager saved.
 */
class ValueLookup {

    /**
     * The saved value of key converted to type (numbers are saved as Double, lists as lists), or
     * fallback when nothing is saved under key or the value does not convert.
     */
    static <T> T lookup(final String key, final T fallback, final Class<T> type) {
        // A new AbTestManager is made on each call, so every lookup reads the saved values afresh.
        final Map<String, Object> values = new AbTestManager(DuoApplication.getInstance()).getValues();
        if (values == null || values.get(key) == null) {
            return fallback;
        }
        final Gson gson = NetworkClient.createGson();
        try {
            // Going through a JSON tree lets a saved list become an array: ["a", "b"] asked for as
            // String[].class gives {"a", "b"}.
            return gson.fromJson(gson.toJsonTree(values.get(key)), type);
        } catch (final JsonParseException e) {
            // A value Gson cannot read as the type, such as text asked for as Double, ends up
            // here.
            Timber.e(e, "Failed to convert A/B value %s", key);
            return fallback;
        }
    }
}
