package com.duolingo.testcenter.exam;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.Window;

/**
 * This fragment notifies its activity when the dialog window's focus changes and when the dialog is dismissed.
 * The hosting activity must implement FocusDialogListener to receive these messages.
 */
public abstract class FocusDialogFragment extends DialogFragment {

    FocusDialogListener listener;

    /**
     * Fails fast with a clearer message when the activity does not implement FocusDialogListener.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FocusDialogListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FocusDialogListener");
        }
    }

    /**
     * Cleared so focus or dismiss events after detach reach no activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    // Wrap the dialog window's callback so focus changes are forwarded to the listener. A callback
    // wrapped on an earlier resume stays as it is.
    @Override
    public void onResume() {
        super.onResume();
        // getDialog() must be non-null here, so this fragment must show a dialog.
        final Window.Callback current = this.getDialog().getWindow().getCallback();
        if (!(current instanceof FocusDialogWindowCallback)) {
            this.getDialog().getWindow().setCallback(wrapCallback(current));
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The listener hears about the dismissal before the base class handles it.
        if (listener != null) {
            listener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    public Window.Callback wrapCallback(final Window.Callback cb) {
        return new FocusDialogWindowCallback(this, cb);
    }

}
