/*
 * Shows a thumbs-up image above two buttons stacked vertically, one to rate and one for no thanks.
 */
package com.duolingo.testcenter.offboarding;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * Screen to prompt the user to rate the app.
 */
public class RateAppFragment extends BaseOffboardingFragment {
  @Override
  protected void inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_thumbs_up);
    addVerticalButtons(inflater, buttonsContainer, R.string.offboarding_action_rate, R.string.offboarding_action_no_thanks);
    setTitleAndSubtitle(R.string.offboarding_rate_title, R.string.offboarding_rate_subtitle);
    // Must follow addVerticalButtons, which binds the buttons. The top button gets the rate id and
    // the bottom button gets the no-thanks id.
    setButtonIds(R.id.offboarding_rate_button, R.id.offboarding_no_thanks_button);
  }
}
