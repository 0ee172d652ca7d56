/*
 * Shows the sign-in screen. It inflates the shared sign-in layout and adds an email login fragment
 * seeded with an optional email. Where the layout has a slot for it, it also adds a social login
 * fragment. On each resume it posts the sign-in prompt through the listener.
 */
package com.duolingo.testcenter.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duolingo.testcenter.R;

/**
 * The sign-in Fragment. Hosts the email login form and, when the layout has a container for it,
 * the social login fragment.
 */
public class LoginFragment extends BaseLoginFragment {

    /**
     * The email goes into the arguments bundle under prefill.email, so it survives the fragment
     * being re-created; it may be null.
     */
    public static LoginFragment newInstance(String prefill) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("prefill.email", prefill);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_signin, container, false);
        FragmentManager fm = getFragmentManager();
        // Lookup by tag keeps a restored manager from receiving a second email form. This fragment
        // must come from newInstance, because one built with the bare constructor has no arguments
        // to read here.
        if (fm.findFragmentByTag("LoginFragment.email") == null) {
            fm
            .beginTransaction()
            .replace(
                R.id.login_fragment_email_container,
                EmailLoginFragment.newInstance(getArguments().getString("prefill.email")),
                "LoginFragment.email")
            .commit();
        }
        if (v.findViewById(R.id.login_fragment_social_container) != null && fm.findFragmentByTag("LoginFragment.social") == null) {
            fm
            .beginTransaction()
            .replace(
                R.id.login_fragment_social_container,
                new SocialLoginFragment(),
                "LoginFragment.social")
                .commit();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        onError(getString(R.string.intro_sign_in));
    }
}
