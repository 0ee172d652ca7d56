/*
 * Shows a heart image, the thanks title and subtitle, and one next button.
 */
package com.duolingo.testcenter.offboarding;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * Screen thanking the user.
 */
public class ThanksFragment extends BaseOffboardingFragment {
  @Override
  protected void inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_thanks_heart);
    addSingleButton(inflater, buttonsContainer, R.string.action_next);
    // Comes after addSingleButton so that primaryButton exists to receive the thanks button id.
    setPrimaryButtonId(R.id.offboarding_thanks_button);
    setTitleAndSubtitle(R.string.offboarding_thanks_title, R.string.offboarding_thanks_subtitle);
  }
}
