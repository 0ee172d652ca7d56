/*
 * Shows one button whose click finds or creates the retained Plus fragment and starts its sign-in
 * with a fixed request code.
 */
package com.duolingo.testcenter.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.login.plus.PlusBaseFragment;
import com.duolingo.testcenter.login.plus.PlusClientFragment;

/**
 * The Google sign-in button. It signs in through the activity's {@link PlusClientFragment}
 * (tag "plusClientFragment"), which hands the connected client to the host activity; the host
 * fetches a token with {@link GoogleTokenTask} and makes the login attempt with it.
 */
public class SocialLoginFragment extends BaseLoginFragment {
    /**
     * Passed to signIn, where it marks the sign-in as pending until it is delivered, cancelled or
     * failed.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_social_login, container, false);
        v.findViewById(R.id.social_login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogle();
            }
        });
        return v;
    }

    private void signInWithGoogle() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Looked up by tag, so repeated clicks and recreated activities reuse the one retained
        // fragment and its client.
        PlusBaseFragment plusFragment = (PlusBaseFragment) fm.findFragmentByTag("plusClientFragment");
        if (plusFragment == null) {
            plusFragment = PlusClientFragment.newInstance();
            fm.beginTransaction().add(plusFragment, "plusClientFragment").commit();
            // Runs the add at once, so the new fragment's onCreate has created its client before
            // signIn uses it; otherwise plusClient would still be null.
            fm.executePendingTransactions();
        }
        plusFragment.signIn(REQUEST_GOOGLE_SIGN_IN);
    }
}
