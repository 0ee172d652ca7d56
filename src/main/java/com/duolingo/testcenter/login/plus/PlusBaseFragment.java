/*
 * Runs sign-in through two fields. pendingRequest marks a sign-in that asked for a result, and
 * pendingAccount holds a finished connection until an activity is attached to receive it. signIn
 * sets the request and connects, and the connection callbacks hide the progress dialog and then
 * either queue delivery or show the error. Delivery is retried in onResume, so a connection that
 * finishes during an activity change is not lost.
 */
package com.duolingo.testcenter.login.plus;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;

/**
 * A retained, view-less fragment that keeps a {@link PlusClient} and runs a sign-in for its host
 * activity: {@link #signIn} connects the client (showing a {@link ProgressDialogFragment}), and
 * the connected client goes to the host, a {@link PlusClientListener}, through
 * {@link PlusHandler}; a failed connection shows a {@link PlusErrorDialog}. The dialogs report
 * cancel and dismiss back through {@link #onCancel} and {@link #onDialogDismissed}.
 */
public abstract class PlusBaseFragment extends Fragment {
    /**
     * The dialogs pass these tags back to onCancel and onDialogDismissed, which compare against
     * them.
     */
    static final String TAG_PROGRESS = "plusClientFragment.progress";
    static final String TAG_ERROR = "plusClientFragment.error";

    /** The account the pending sign-in connected to, until it is handed to the host. */
    protected String pendingAccount;
    /** The request code of the sign-in under way; -1 when there is none. */
    protected int pendingRequest = -1;
    PlusClient plusClient;
    private PlusHandler handler;

    public abstract PlusClient createClient();

    public abstract void signOut();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate runs once and the client and pending state outlive activity
        // recreation.
        setRetainInstance(true);
        plusClient = createClient();
        handler = new PlusHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A client that connected while no activity was attached is handed over now.
        deliverPending();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        plusClient.disconnect();
    }

    /**
     * Signs in: the host receives the connected client, at once when it already is.
     */
    public void signIn(int requestCode) {
        // Recorded first: if a connect is already running, only the request changes, and that
        // connect's callback delivers the result.
        pendingRequest = requestCode;
        if (plusClient.isConnected()) {
            // An already connected client is delivered at once, through the same path as a fresh
            // connection.
            onConnected(null);
        } else if (!plusClient.isConnecting()) {
            ProgressDialogFragment.newInstance().show(getFragmentManager(), TAG_PROGRESS);
            plusClient.connect();
        }
    }

    public void onConnected(Bundle connectionHint) {
        hideProgress();
        // Connections no sign-in asked for (signOut's reconnect) are not handed to the host.
        if (pendingRequest != -1) {
            pendingAccount = plusClient.getAccountName();
            deliverPending();
        }
    }

    public void onConnectionFailed(ConnectionResult result) {
        hideProgress();
        // The error dialog needs an attached fragment's manager; a failure with no pending sign-in
        // is shown nowhere.
        if (pendingRequest != -1 && isAdded()) {
            PlusErrorDialog.newInstance(result.getErrorCode(), pendingRequest)
                    .show(getFragmentManager(), TAG_ERROR);
        }
    }

    /** A dialog was cancelled; cancelling the progress dialog abandons the sign-in. */
    public void onCancel(String tag) {
        if (TAG_PROGRESS.equals(tag)) {
            // Cancelling the progress dialog clears both fields and disconnects, so a late
            // connection is not handed over.
            pendingRequest = -1;
            pendingAccount = null;
            plusClient.disconnect();
        }
    }

    /** A dialog was dismissed; once the error dialog is gone, the failed sign-in is over. */
    public void onDialogDismissed(String tag) {
        if (TAG_ERROR.equals(tag)) {
            pendingRequest = -1;
        }
    }

    private void deliverPending() {
        // Both fields are cleared before the message is sent, so each connection is delivered
        // once; with no activity attached, the account waits for onResume.
        if (pendingAccount != null && getActivity() != null) {
            pendingAccount = null;
            pendingRequest = -1;
            handler.sendEmptyMessage(1);
        }
    }

    private void hideProgress() {
        if (!isAdded()) {
            return;
        }
        DialogFragment progress = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_PROGRESS);
        if (progress != null) {
            // Uses dismissAllowingStateLoss because a connection callback can arrive after the
            // activity has saved its state, when dismiss would throw.
            progress.dismissAllowingStateLoss();
        }
    }
}
