/*
 * An indeterminate progress dialog whose caption is a string resource id taken from its arguments.
 * It reports cancel and dismiss, with its own tag, to the fragment tagged plusClientFragment.
 */
package com.duolingo.testcenter.login.plus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.duolingo.testcenter.R;

/**
 * A DialogFragment that shows an indeterminate progress spinner with a caption message.
 */
public final class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstanceWithMessage(int messageId) {
        final ProgressDialogFragment f = new ProgressDialogFragment();
        final Bundle extras = new Bundle();
        // Only the resource id is stored, and onCreateDialog resolves it with getString each time
        // the dialog is built.
        extras.putInt("message", messageId);
        f.setArguments(extras);
        return f;
    }

    public static ProgressDialogFragment newInstance() {
        return newInstanceWithMessage(R.string.login_progress_signing_in);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setIndeterminate(true);
        // This needs arguments from one of the factory methods, since the bare constructor leaves
        // getArguments null.
        pd.setMessage(getString(getArguments().getInt("message")));
        return pd;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        // This is null once the dialog is no longer attached, and then no fragment is told.
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag("plusClientFragment");
            if (fragment instanceof PlusBaseFragment) {
                ((PlusBaseFragment) fragment).onCancel(getTag());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancelled dialog is also dismissed, so a cancel reaches the owner fragment as both
        // onCancel and onDialogDismissed.
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag("plusClientFragment");
            if (fragment instanceof PlusBaseFragment) {
                ((PlusBaseFragment) fragment).onDialogDismissed(getTag());
            }
        }
    }
}
