/*
 * An error dialog that reports its cancel and dismiss back to the fragment tagged
 * plusClientFragment. It passes its own tag, so that fragment knows which dialog closed.
 */
package com.duolingo.testcenter.login.plus;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * An {@link ErrorDialogFragment} for displaying GooglePlayServices errors related
 * to {@link PlusClientFragment}.
 */
public final class PlusErrorDialog extends ErrorDialogFragment {
    /**
     * @return An new PlusErrorDialog instance for showing dialogs related to
     * {@link PlusClientFragment}.
     */
    public static PlusErrorDialog newInstance(int errorCode, int request) {
        PlusErrorDialog fragment = new PlusErrorDialog();
        // The codes are stored in the arguments, so they survive re-creation and onCreateDialog
        // can read them back.
        fragment.setArguments(ErrorDialogFragment.createArgs(errorCode, request));
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        // The activity is null once the dialog is detached, and then no fragment is notified.
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag("plusClientFragment");
            // instanceof is also false for null, so a missing or differently typed fragment is
            // skipped without error.
            if (fragment instanceof PlusBaseFragment) {
                ((PlusBaseFragment) fragment).onCancel(getTag());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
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
