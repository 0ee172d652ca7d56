/*
 * Gives the app one random UUID per install. The id is cached in a static field and saved in a
 * private SharedPreferences file, so later processes reuse the same id. Because the method
 * synchronizes on the class, two concurrent first callers cannot generate different ids.
 */
package com.duolingo.testcenter.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.duolingo.testcenter.support.AppUtils;

import java.util.UUID;

public class InstallId {
    private static String installId = null;

    public static synchronized String getInstallId(final Context context) {
        if (InstallId.installId == null) {
            final SharedPreferences prefs = context.getSharedPreferences("com.duolingo.testcenter.install_preferences",
                    Context.MODE_PRIVATE);
            InstallId.installId = prefs.getString("com.duolingo.testcenter.install_preferences.id", null);
            if (InstallId.installId == null) {
                // This line is reached only when no id was saved before, for example on a first
                // run or after the preferences were cleared. The new id is written back
                // immediately.
                InstallId.installId = UUID.randomUUID().toString();
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("com.duolingo.testcenter.install_preferences.id", InstallId.installId);
                AppUtils.applyChanges(editor);
            }
        }
        return InstallId.installId;
    }

}
