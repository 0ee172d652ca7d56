/*
 * Builds the email form and prefills the email from the arguments, but only on first creation. On
 * submit it checks both fields, then passes them to onLoginAttempt along with isSignUp's answer. A
 * subclass turns sign-in into sign-up by overriding isSignUp, which also relabels the submit
 * button.
 */
package com.duolingo.testcenter.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.duolingo.testcenter.R;

/**
 * The email sign-in form: email (prefilled when given) and password. Submitting dispatches a
 * login attempt; an empty field is reported through {@link #onError} instead.
 */
public class EmailLoginFragment extends BaseLoginFragment {
    private EditText emailView;
    private EditText passwordView;

    public static EmailLoginFragment newInstance(String prefill) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle args = new Bundle();
        // A null prefill is stored as is and leaves the email field empty.
        args.putString("prefill.email", prefill);
        fragment.setArguments(args);
        return fragment;
    }

    protected boolean isSignUp() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_email_login, container, false);
        emailView = (EditText) v.findViewById(R.id.email_login_email);
        passwordView = (EditText) v.findViewById(R.id.email_login_password);
        // Skipped on recreation, so the prefill never replaces what the user typed; the arguments
        // may be null, as they are for EmailSignupFragment.
        if (savedInstanceState == null && getArguments() != null) {
            emailView.setText(getArguments().getString("prefill.email"));
        }
        setupViews(getActivity(), v, emailView, passwordView);
        TextView submitView = (TextView) v.findViewById(R.id.email_login_submit);
        if (isSignUp()) {
            submitView.setText(R.string.login_create_account);
        }
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        return v;
    }

    private void submit() {
        // Only the email is trimmed: spaces around the email are dropped, while a password made
        // only of spaces passes the empty check and is sent as typed.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            onError(getString(R.string.login_error_empty));
            return;
        }
        onLoginAttempt(email, password, isSignUp(), null);
    }
}
