package com.duolingo.testcenter.offboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;

/**
 * A fragment displaying a screen to suggest to the user that the exam has completed and is preparing for upload.
 */

public class StartUploadFragment extends BaseOffboardingFragment {

  @Override
  protected void setUpContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_cloud_uploading);

    addSingleButton(inflater, buttonContainer, R.string.offboarding_action_start_upload);
    // Set after addSingleButton so that primaryButton is non-null and receives the id.
    setSingleButtonId(R.id.offboarding_start_button);

    // The subtitle text is shared with UploadingFragment.
    setTitleAndSubtitleRes(R.string.offboarding_complete_title, R.string.offboarding_complete_body);
  }
}
