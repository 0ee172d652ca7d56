/*
 * Shows a thumbs-up image with vertically stacked "rate" and "no thanks" buttons.
 */
package com.duolingo.testcenter.offboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * A fragment displaying thumbs up and asking the user to rate the application.
 */
public class OffboardingRateFragment extends BaseOffboardingFragment {

  @Override
  protected void setUpContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_thumbs_up);

    addDoubleVerticalButtons(
        inflater, buttonContainer, R.string.offboarding_action_rate, R.string.offboarding_action_no_thanks);

    setTitleAndSubtitleRes(R.string.offboarding_rate_title, R.string.offboarding_rate_subtitle);
    // The top button (rate) takes the primary id and the bottom one the secondary. This call only
    // needs to come after addDoubleVerticalButtons.
    setButtonIds(R.id.offboarding_rate_button, R.id.offboarding_no_thanks_button);
  }
}
