package com.duolingo.testcenter.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.duolingo.testcenter.support.AppUtils;

/**
 * Manages a specific set of stored data or preferences.
 *
 * <p>PreferenceManager handles keeping track of managed preferences.</p>
 */
public abstract class PreferencesManager {

    private SharedPreferences prefs;

    /**
     * Create a PreferenceManager.
     * This manager will use a preferences file named {@code getPreferencesName}.
     *
     * @param context context for obtaining a SharedPreferences instance
     * @see #getPreferencesName
     */
    public PreferencesManager(Context context) {
        // This runs before subclass fields are initialised, so getPreferencesName must return a
        // constant that reads no instance state.
        prefs = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Get the name of this manager's associated preferences file.
     *
     * @return preference name
     */
    public abstract String getPreferencesName();

    /**
     * Clear the manager's preferences of all data.
     */
    public void clear() {
        // commit writes synchronously on the calling thread.
        prefs.edit().clear().commit();
    }

    /**
     * Wrapper for {@link SharedPreferences#getString(String, String)}.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Puts string into the preferences and returns the previous value.
     * If the value is the same as the previous value, it is not replaced.
     *
     * @param key preference key
     * @param value preference value
     * @return The previous value
     */
    public String putString(String key, String value) {
        // Read before writing so the caller gets the old value, or null when the key was absent.
        String previousValue = getString(key, null);
        boolean updateRequired = true;
        // Only a real change writes. Equal strings here and two nulls below both skip the edit.
        if (previousValue != null && value != null) {
            updateRequired = !previousValue.equals(value);
        }

        if (previousValue == null && value == null) {
            updateRequired = false;
        }

        if (updateRequired) {
            // A null value deletes the key instead of storing null.
            if (value == null) {
                AppUtils.applyChanges(prefs.edit().remove(key));
            } else {
                AppUtils.applyChanges(prefs.edit().putString(key, value));
            }
        }
        return previousValue;
    }

    protected SharedPreferences getPreferences() {
        return prefs;
    }
}
