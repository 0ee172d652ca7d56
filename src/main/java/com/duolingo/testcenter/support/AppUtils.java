package com.duolingo.testcenter.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the app.
 */
public class AppUtils {

    /**
     * Writes an editor's changes in the background.
     */
    public static void applyChanges(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * @return the app's version code, or 0 when the package cannot be read
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
