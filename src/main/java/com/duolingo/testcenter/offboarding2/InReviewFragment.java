/*
 * Shows the "in review" screen with an image and a Done button. newInstance stores the email and
 * the hour count in the fragment arguments, which survive when the framework recreates the
 * fragment, and setUpContent reads them back to build the subtitle.
 */
package com.duolingo.testcenter.offboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.support.AppUtils;
import com.duolingo.testcenter.support.PluralFormatterCache;

/**
 * A fragment that tells the user that we may take a few hours to review their exam.
 */
public class InReviewFragment extends BaseOffboardingFragment {

  public static InReviewFragment newInstance(String email, int hours) {
    InReviewFragment fragment = new InReviewFragment();
    Bundle args = new Bundle();
    args.putString("email", email);
    args.putInt("hours", hours);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void setUpContent(LayoutInflater inflater, Bundle savedInstanceState) {
    addImage(inflater, contentContainer, R.raw.offboarding_in_review);

    addSingleButton(inflater, buttonContainer, R.string.action_done);
    setSingleButtonId(R.id.offboarding_end_button);

    // newInstance always puts "hours", so the 48 default applies only to an instance built without
    // newInstance.
    int hours = getArguments().getInt("hours", 48);
    final String email = getArguments().getString("email");
    String text;

    // A null email picks the missing-email plural, where hours is both the quantity and the only
    // format argument. Otherwise the email is the first argument and hours the second; for
    // example, hours 2 selects the form for 2 and formats (email, 2).
    if (email == null) {
      text = PluralFormatterCache.getFormatter(getResources())
          .getQuantityString(R.plurals.offboarding_review_missing_email, hours, hours);
    } else {
      text = PluralFormatterCache.getFormatter(getResources())
          .getQuantityString(R.plurals.offboarding_review_has_email, hours, email, hours);
    }

    // The subtitle goes through styleText, while the title is a plain string.
    setTitleAndSubtitle(getString(R.string.offboarding_end_title), AppUtils.styleText(getActivity(), text));
  }
}
