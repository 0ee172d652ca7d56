/*
 * Shows the uploading screen with its image and a single button. It reuses the completion body
 * text as its subtitle.
 */
package com.duolingo.testcenter.offboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * A fragment displayed when uploading.
 */
public class UploadingFragment extends BaseOffboardingFragment {

  @Override
  protected void setUpContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_cloud_uploading);

    addSingleButton(inflater, buttonContainer, R.string.offboarding_action_uploading);
    setSingleButtonId(R.id.offboarding_uploading_button);

    setTitleAndSubtitleRes(R.string.offboarding_uploading_title, R.string.offboarding_complete_body);

    // primaryButton is non-null here because addSingleButton assigned it. Disabling it means it
    // cannot be pressed while this screen is shown.
    primaryButton.setEnabled(false);
  }
}
