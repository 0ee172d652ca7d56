/*
 * Pages through a list of ScreenState values that is built once at first creation: INTRO, then
 * MISSING_REQUIREMENTS only if requirements were missing at that moment, then CAMERA_PREVIEW.
 * position indexes this list, the next and previous buttons move it and rebuild the page, and
 * stepping past either end finishes the activity. The whole state is Serializable and survives
 * recreation through the saved bundle.
 */
package com.duolingo.testcenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.duolingo.testcenter.exam.requirements.Requirement;
import com.duolingo.testcenter.onboarding.BaseOnboardingFragment;
import com.duolingo.testcenter.onboarding.DefaultOnboardingFragment;
import com.duolingo.testcenter.onboarding.MissingRequirementsFragment;
import com.duolingo.testcenter.onboarding.OnboardingNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the onboarding pages one at a time with next and previous buttons.
 */
public class ExamOnboardingActivity extends Activity implements OnboardingNavigator, View.OnClickListener {

    /** The pages to show and the one shown. */
    public static class OnboardingState implements Serializable {
        /**
         * The list is fixed after first creation. The missing requirements are computed again
         * whenever their page is shown, so they can differ from the check that added the page.
         */
        final List<BaseOnboardingFragment.ScreenState> pages = new ArrayList<>();
        int position;
    }

    private OnboardingState state;
    private View nextButton;
    private View previousButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_onboarding);
        nextButton = findViewById(R.id.onboarding_next_button);
        previousButton = findViewById(R.id.onboarding_previous_button);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            state = new OnboardingState();
            state.pages.add(BaseOnboardingFragment.ScreenState.INTRO);
            if (ExamOnboarding2Activity.getMissingRequirements(this).length > 0) {
                state.pages.add(BaseOnboardingFragment.ScreenState.MISSING_REQUIREMENTS);
            }
            state.pages.add(BaseOnboardingFragment.ScreenState.CAMERA_PREVIEW);
            showPage();
        } else {
            // On recreation the fragment manager restores the page that was shown, so only the
            // previous button's visibility is set here.
            state = (OnboardingState) savedInstanceState.getSerializable("onboarding.state");
            previousButton.setVisibility(state.position > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("onboarding.state", state);
    }

    private void showPage() {
        Fragment page;
        // Only the missing-requirements page gets its own fragment; every other state uses
        // DefaultOnboardingFragment.
        if (getScreenState() == BaseOnboardingFragment.ScreenState.MISSING_REQUIREMENTS) {
            Requirement[] missing = ExamOnboarding2Activity.getMissingRequirements(this);
            page = MissingRequirementsFragment.newInstance(this, missing);
        } else {
            page = new DefaultOnboardingFragment();
        }
        // Next is enabled again on every page change, so a page that disabled it through
        // setNextEnabled must disable it again.
        setNextEnabled(true);
        previousButton.setVisibility(state.position > 0 ? View.VISIBLE : View.INVISIBLE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Any fragment in the onboarding_page_camera container is removed in the same transaction
        // that replaces the page.
        Fragment preview = getFragmentManager().findFragmentById(R.id.onboarding_page_camera);
        if (preview != null) {
            transaction.remove(preview);
        }
        transaction.replace(R.id.onboarding_container, page).commit();
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the next button is treated as previous.
        if (v == nextButton) {
            onNextClicked();
        } else {
            onPreviousClicked();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Past the last page the onboarding ends. */
    @Override
    public void onNextClicked() {
        // With 3 pages, a next click at position 2 finishes the activity instead of moving on.
        if (state.position == state.pages.size() - 1) {
            finish();
            return;
        }
        state.position++;
        showPage();
    }

    @Override
    public void onPreviousClicked() {
        // A previous click on the first page leaves the onboarding as well.
        if (state.position == 0) {
            finish();
            return;
        }
        state.position--;
        showPage();
    }

    @Override
    public void onHomeClicked() {
        finish();
    }

    @Override
    public OnboardingState getOnboardingState() {
        return state;
    }

    @Override
    public BaseOnboardingFragment.ScreenState getScreenState() {
        return state.pages.get(state.position);
    }

    @Override
    public void setNextEnabled(boolean nextEnabled) {
        nextButton.setEnabled(nextEnabled);
    }
}
