package com.duolingo.testcenter.login;

/**
 * The controller interface for any {@link Fragment} that operates on login state and data.
 * @see BaseLoginFragment
 */
public interface LoginListener {

    /**
     * Called when a login attempt has been dispatched related to this interface.
     * @param email The user's email address
     * @param password The user's password
     * @param isSignUp Is this request a sign-up (vs. login) request?
     * @param accountName The name of the account, if any
     */
    void onLoginAttempt(String email, String password, boolean isSignUp, String accountName);

    /**
     * Called when an error occurs during the login process.
     * @param message The error message
     */
    void onError(String message);

    /**
     * Called when an "info"-level message occurs during the login process. e.g., to eliminate
     * temporary "waiting..." messages after an in-flight request completes.
     * @param message The message to show
     */
    void onShowMessage(String message);

    /**
     * Called when a "view" changes inside the login dialog or activity
     * @param viewName The string name of the fragment view
     */
    void onNavigate(String viewName);

    /**
     * Called by any login view fragment when it completes the current steps its responsible for.
     * e.g., when the user successfully creates an account.
     */
    void onWorkDone();

    /**
     * Called when a background login request starts/finishes.
     * @param loading Whether or not the loading state has changed to "loading"
     */
    void onLoadingChanged(boolean loading);
}
