/*
 * Base class for exam-onboarding screens. Each subclass gives its content, title, illustration and
 * skippable flag. onCreateView wraps that content in a shared layout unless the screen is
 * fullscreen. Navigation goes through the host activity, which must implement OnboardingHost.
 * Skipping advances the host by one step, and navigateTo asks it to show another screen.
 */
package com.duolingo.testcenter.onboarding2;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.R;

import java.io.Serializable;

/**
 * A screen of the exam onboarding. Unless it is fullscreen, its content is shown under its title
 * and illustration, with a button to skip it when it is skippable.
 */
public abstract class BaseOnboarding2Fragment extends Fragment {

    /**
     * A screen the host can show again: it builds the screen's fragment.
     */
    public abstract static class ScreenState implements Serializable {
        /**
         * Returns a new fragment on each call. Being Serializable, a state can be kept in a Bundle
         * and the screen shown again later.
         */
        public abstract BaseOnboarding2Fragment createFragment();
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fullscreen screen gets no title, illustration or skip button.
        if (isFullscreen()) {
            return onCreateContentView(inflater, container, savedInstanceState);
        }

        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_onboarding2_base, container, false);
        TextView title = (TextView) root.findViewById(R.id.onboarding2_title);
        ImageView illustration = (ImageView) root.findViewById(R.id.onboarding2_illustration);
        View skipButton = root.findViewById(R.id.onboarding2_skip_button);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.onboarding2_content);

        CharSequence titleText = getTitle();
        title.setText(titleText);
        // A null title or illustration hides its view, so no empty space is left.
        title.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        Drawable drawable = getIllustration();
        illustration.setImageDrawable(drawable);
        illustration.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        skipButton.setVisibility(isSkippable() ? View.VISIBLE : View.GONE);
        // Skipping moves the host on to its next step.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnboardingHost host = getOnboardingHost();
                // The next step is the current state's ordinal plus one. For example, a state with
                // ordinal 2 moves the host to step 3.
                host.setCurrentStep(host.getOnboardingState().ordinal() + 1);
            }
        });

        // The subclass's view must come back unattached, because it is added here. content is
        // passed in so that its layout params apply.
        content.addView(onCreateContentView(inflater, content, savedInstanceState));
        return root;
    }

    protected OnboardingHost getOnboardingHost() {
        // Precondition: the host activity implements OnboardingHost, otherwise the cast throws.
        return (OnboardingHost) getActivity();
    }

    protected void navigateTo(BaseOnboarding2Fragment fragment) {
        getOnboardingHost().showFragment(fragment);
    }

    protected boolean isFullscreen() {
        return false;
    }

    /**
     * Called by the host when it moves on from this screen.
     */
    public void release() {
    }

    /**
     * @return true when this screen handled the back press.
     */
    public boolean onBackPressed() {
        // By default the screen leaves the back press to the host.
        return false;
    }

    public abstract CharSequence getTitle();

    public abstract boolean isSkippable();

    public abstract Drawable getIllustration();
}
