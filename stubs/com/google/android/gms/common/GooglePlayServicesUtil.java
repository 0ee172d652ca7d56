// Stand-in: Play services' availability check and error dialog. Play services count as available
// here; the error dialog says why a connection failed (there is nothing to resolve).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
                ? "No Google account is set up on this device."
                : "Google Play services error " + errorCode + ".";
        // The request code is ignored here, while Play services uses it to start the error's
        // resolution from the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
