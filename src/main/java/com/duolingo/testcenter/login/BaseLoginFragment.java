package com.duolingo.testcenter.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.duolingo.testcenter.support.AppUtils;

/**
 * Specific login fragments are responsible for collecting the appropriate data for a login attempt,
 * and then delegating specific responsibilities that require higher-level coordination to the
 * {@link LoginListener} in use:
 *
 * - Display error messages ({@link #onError})
 * - Display "loading" state during a login attempt ({@link #onLoadingChanged})
 * - Dispatch a login attempt ({@link #onLoginAttempt})
 *
 * The target {@link Fragment} or, if there is none, the host activity MUST implement the
 * {@link LoginListener} interface. Otherwise, {@link #onAttach} will throw an
 * {@link IllegalArgumentException}.
 */
public abstract class BaseLoginFragment extends Fragment {
    private LoginListener listener;
    private boolean loading;

    @Override
    public void onAttach(Activity activity) {
        // A target fragment takes priority over the activity. If a target is set but does not
        // implement LoginListener, attach fails even when the activity implements it.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof LoginListener) {
                listener = (LoginListener) targetFragment;
            } else {
                throw new IllegalArgumentException("Target fragment must implement LoginListener");
            }
        } else if (activity instanceof LoginListener) {
            listener = (LoginListener) activity;
        } else {
            throw new IllegalArgumentException("Host activity must implement LoginListener");
        }

        // The listener is resolved before super.onAttach, so a missing listener throws before the
        // fragment is attached.
        super.onAttach(activity);

        // Replays the last loading state to the newly resolved listener, so a reattached fragment
        // shows the same loading state.
        onLoadingChanged(loading);
    }

    @Override
    public void onDetach() {
        // Once detached, every callback below finds a null listener and is dropped.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(getActivity());
    }

    /**
     * Returns false when no listener is attached.
     */
    protected boolean onLoginAttempt(String email, String password, boolean isSignUp,
                                     String accountName) {
        LoginListener listener = getListener();
        boolean ok = listener != null;
        if (ok) {
            listener.onLoginAttempt(email, password, isSignUp, accountName);
        }
        return ok;
    }

    protected void onError(String message) {
        LoginListener listener = getListener();
        // A null message is sent on as an empty string, so listeners never receive null.
        message = message != null ? message : "";
        if (listener != null) {
            listener.onError(message);
        }
    }

    protected void onLoadingChanged(boolean isLoading) {
        // The state is stored even without a listener, so onAttach can replay it later.
        loading = isLoading;
        LoginListener listener = getListener();
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
        AppUtils.hideKeyboard(getActivity());
    }

    protected final LoginListener getListener() {
        return listener;
    }

    public static void setupViews(Activity activity, View parent, TextView... textViews) {
        AppUtils.setupTextViews(activity, parent, textViews);
    }
}
