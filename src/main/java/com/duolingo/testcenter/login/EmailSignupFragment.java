package com.duolingo.testcenter.login;

import com.duolingo.testcenter.R;

/**
 * The email sign-up form: the sign-in form whose attempt creates the account.
 */
public class EmailSignupFragment extends EmailLoginFragment {

    public static EmailSignupFragment newInstance() {
        return new EmailSignupFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_email_signup;
    }

    @Override
    protected boolean isSignUp() {
        return true;
    }
}
