/*
 * Shows the sign-up screen. It inflates the shared sign-in layout and adds an email sign-up
 * fragment. Where the layout has a slot for it, it also adds a social login fragment. On each
 * resume it posts the get-started prompt through the listener.
 */
package com.duolingo.testcenter.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duolingo.testcenter.R;

/**
 * The get-started Fragment. Hosts the email sign-up form and, when the layout has a container
 * for it, the social login fragment.
 */
public class GetStartedFragment extends BaseLoginFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_signin, container, false);
        FragmentManager fm = getFragmentManager();
        // Checking the container first keeps a re-created view, as after rotation, from stacking a
        // second sign-up form on the one the manager restored.
        if (fm.findFragmentById(R.id.login_fragment_email_container) == null) {
            fm.beginTransaction().replace(R.id.login_fragment_email_container, EmailSignupFragment.newInstance()).commit();
        }
        if (v.findViewById(R.id.login_fragment_social_container) != null && fm.findFragmentById(R.id.login_fragment_social_container) == null) {
            fm.beginTransaction().replace(R.id.login_fragment_social_container, new SocialLoginFragment()).commit();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt is sent through onError, so it appears wherever the listener shows login
        // messages.
        onError(getString(R.string.intro_get_started));
    }
}
