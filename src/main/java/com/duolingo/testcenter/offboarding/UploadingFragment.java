/*
 * Fills the upload-in-progress screen with a cloud image, the uploading title, the completion body
 * and one button labelled as uploading.
 */
package com.duolingo.testcenter.offboarding;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * Screen shown while the upload is in progress; its button stays disabled.
 */
public class UploadingFragment extends BaseOffboardingFragment {
  @Override
  protected void inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_cloud_uploading);
    addSingleButton(inflater, buttonsContainer, R.string.offboarding_action_uploading);
    setPrimaryButtonId(R.id.offboarding_uploading_button);
    setTitleAndSubtitle(R.string.offboarding_uploading_title, R.string.offboarding_complete_body);

    // Relies on addSingleButton having bound primaryButton; placed above that call, this line
    // would hit a null field.
    primaryButton.setEnabled(false);
  }
}
