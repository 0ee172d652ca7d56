package com.duolingo.testcenter.managers;

import android.content.Context;

import com.duolingo.testcenter.support.AppUtils;

import timber.log.Timber;

/**
 * Utility methods for managing Google Cloud Messaging (GCM).
 */
public class GcmManager extends PreferencesManager {

    /**
     * Create a GCM manager.
     * This will clear all preferences if the current app version does not match the last saved
     * version.
     *
     * @param context context for obtaining preferences
     */
    public GcmManager(Context context) {
        super(context);
        // A missing, unparsable or different stored version clears the whole file, including the
        // registration ID. This happens on first run and after every app update.
        if (!isAppVersionCurrent(context)) {
            clear();
            // The version code is stored as decimal text, e.g. version code 42 is saved as "42".
            putString("gcm.app.version", String.valueOf(AppUtils.getAppVersionCode(context)));
        }
    }

    @Override
    public String getPreferencesName() {
        return "com.duolingo.testcenter.gcm.preferences";
    }

    /**
     * Gets the registration ID from the saved preference.
     *
     * <p>If an empty string is returned, the app's registration ID needs to be reloaded.</p>
     *
     * @return The last stored registration ID or an empty string if none was found
     */
    public String getRegistrationId() {
        return getString("gcm.registration.id", "");
    }

    /**
     * Updates the registration ID preference.
     *
     * @param registrationId registration Id provided by GCM.
     */
    public void setRegistrationId(String registrationId) {
        putString("gcm.registration.id", registrationId);
    }

    private boolean isAppVersionCurrent(Context context) {
        String oldAppVersion = getString("gcm.app.version", null);
        // No stored version counts as outdated.
        if (oldAppVersion == null) {
            return false;
        }

        int appVersion = 0;
        try {
            appVersion = Integer.parseInt(oldAppVersion);
        } catch (NumberFormatException e) {
            Timber.e(e, "Old app version not an int???");
            return false;
        }
        return appVersion == AppUtils.getAppVersionCode(context);
    }
}
