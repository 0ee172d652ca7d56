/*
 * Fills the in-review screen with an image and a done button. Its subtitle is built from the
 * review hours and the optional email that newInstance stores in the fragment's arguments.
 */
package com.duolingo.testcenter.offboarding;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.support.AppUtils;
import com.duolingo.testcenter.support.PluralFormatterCache;

/**
 * Final screen telling the user that their test is in review and how long the review may take.
 */
public class InReviewFragment extends BaseOffboardingFragment {
  public static InReviewFragment newInstance(String emailType, int hours) {
    Bundle args = new Bundle();
    args.putString("email", emailType);
    args.putInt("hours", hours);

    InReviewFragment newFragment = new InReviewFragment();
    newFragment.setArguments(args);
    return newFragment;
  }

  /**
   * The framework re-creates the fragment through this public no-argument constructor, and the
   * fragment then reads its data back from the arguments.
   */
  public InReviewFragment() {
    // Empty constructor
  }

  @Override
  protected void inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
    String message;

    addImage(inflater, contentContainer, R.raw.offboarding_in_review);
    addSingleButton(inflater, buttonsContainer, R.string.action_done);
    setPrimaryButtonId(R.id.offboarding_end_button);
    // 48 is used only when the arguments have no hours entry.
    int estimate = getArguments().getInt("hours", 48);

    String email = getArguments().getString("email");
    // A null email picks the plural that takes only the count. Otherwise the email fills the first
    // format argument and the count the second; for example, 1 hour selects the singular form.
    if (email == null) {
      message = PluralFormatterCache.getFormatter(getResources())
          .getQuantityString(R.plurals.offboarding_review_missing_email, estimate, estimate);
    } else {
      message = PluralFormatterCache.getFormatter(getResources())
          .getQuantityString(R.plurals.offboarding_review_has_email, estimate, email, estimate);
    }

    setTitleAndSubtitle(
        getString(R.string.offboarding_end_title),
        AppUtils.styleText(getActivity(), message));
  }
}
