/*
 * Reuses the sign-in form with isSignUp true, which relabels submit and marks the attempt as a
 * sign-up; newInstance sets no arguments, so nothing is prefilled.
 */
package com.duolingo.testcenter.login;

/**
 * The email sign-up form: the sign-in form whose attempt creates the account.
 */
public class EmailSignupFragment extends EmailLoginFragment {

    public static EmailSignupFragment newInstance() {
        return new EmailSignupFragment();
    }

    @Override
    protected boolean isSignUp() {
        return true;
    }
}
