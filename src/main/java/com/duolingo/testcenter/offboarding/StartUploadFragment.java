/*
 * Shows the upload prompt: a cloud image, the completion title and body, and a single start-upload
 * button.
 */
package com.duolingo.testcenter.offboarding;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * Screen to prompt the user to start the upload.
 */
public class StartUploadFragment extends BaseOffboardingFragment {
  @Override
  protected void inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_cloud_uploading);
    addSingleButton(inflater, buttonsContainer, R.string.offboarding_action_start_upload);
    // Comes after addSingleButton because that call binds primaryButton; before it, the id would
    // be dropped.
    setPrimaryButtonId(R.id.offboarding_start_button);
    setTitleAndSubtitle(R.string.offboarding_complete_title, R.string.offboarding_complete_body);
  }
}
