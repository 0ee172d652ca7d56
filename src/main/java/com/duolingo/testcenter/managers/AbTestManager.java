/*
 * Keeps a map of A/B test values as one JSON string under a single key in its own preferences
 * file. The map is loaded once at construction and the string is rewritten on each setValues call.
 * The Gson instance is static and is replaced by each new manager.
 */
package com.duolingo.testcenter.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.duolingo.testcenter.networking.NetworkClient;

import timber.log.Timber;

import java.util.Map;

/**
 * Manages saved A/B test values.
 */
public class AbTestManager extends PreferencesManager {

    private static final String PREFS_KEY = "managed.abtests";

    private static Gson gson;

    private Map<String, Object> values;

    /**
     * Create a new AbTestManager.
     * AbTestManager automatically tries to load data from previous sessions.
     *
     * @param context context for obtaining preferences
     */
    public AbTestManager(Context context) {
        super(context);
        gson = NetworkClient.createGson();
        loadValues();
    }

    @Override
    public String getPreferencesName() {
        return "com.duolingo.testcenter.managed.abtests";
    }

    private void saveAbTests(Map<String, Object> values) {
        putString(PREFS_KEY, gson.toJson(values));
    }

    /**
     * With no saved string, values stays null. Gson parses the raw Map type into generic maps,
     * lists and Double numbers. Unreadable JSON is logged and the key is removed, because
     * putString removes a key when given null.
     */
    private void loadValues() {
        String abTestValueJson = getString(PREFS_KEY, null);

        if (abTestValueJson == null) {
            return;
        }

        try {
            values = gson.fromJson(abTestValueJson, Map.class);
        } catch (JsonSyntaxException e) {
            Timber.e(e, "Failed to load saved ab test values");
            putString(PREFS_KEY, null);
        }
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        saveAbTests(values);
        this.values = values;
    }
}
