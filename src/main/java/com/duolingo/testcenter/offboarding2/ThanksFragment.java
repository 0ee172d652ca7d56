/*
 * Shows a heart image with a single Next button whose id is offboarding_thanks_button, plus the
 * thanks title and subtitle.
 */
package com.duolingo.testcenter.offboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

public class ThanksFragment extends BaseOffboardingFragment {

  @Override
  protected void setUpContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_thanks_heart);

    addSingleButton(inflater, buttonContainer, R.string.action_next);
    setSingleButtonId(R.id.offboarding_thanks_button);

    setTitleAndSubtitleRes(R.string.offboarding_thanks_title, R.string.offboarding_thanks_subtitle);
  }
}
