package com.duolingo.testcenter.login.plus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * A DialogFragment for showing Google Play services errors.
 */
public class ErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        // The keys must match createArgs. A missing key reads as 0.
        final int errorCode = b.getInt("errorCode");
        final int requestCode = b.getInt("requestCode");
        // Google Play services builds the dialog; requestCode is attached to its button's
        // resolution intent.
        return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), requestCode);
    }

    /**
     * @param errorCode The error code reported by the failing component
     * @param requestCode The request that'll be associated with the dialog's button intent
     * @return An argument bundle for the creating an ErrorDialog instance
     */
    public static Bundle createArgs(int errorCode, int requestCode) {
        final Bundle b = new Bundle();
        b.putInt("errorCode", errorCode);
        b.putInt("requestCode", requestCode);
        return b;
    }
}
