/*
 * Shows a Net Promoter slider whose RatingBarDrawable background mirrors the score, with no-thanks
 * and submit buttons. NpsSliderListener writes score directly and updates the drawable as the
 * slider moves, and getScore hands the result to callers.
 */
package com.duolingo.testcenter.offboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.drawable.RatingBarDrawable;

/**
 * Screen with a slider to collect a Net Promoter Score from the user.
 */
public class NpsFragment extends BaseOffboardingFragment {
  /**
   * Null until the slider first reports progress, so getScore returns null if the user never moved
   * it.
   */
  Integer score;

  @Override
  protected void inflateContent(LayoutInflater inflater, Bundle savedInstanceState) {
    View sliderParent = inflater.inflate(R.layout.view_offboarding_slider_squared, contentContainer, true);

    addHorizontalButtons(inflater, buttonsContainer, R.string.offboarding_action_no_thanks, R.string.action_submit);
    setButtonIds(R.id.offboarding_no_thanks_button, R.id.offboarding_nps_submit_button);
    setTitleAndSubtitle(R.string.offboarding_nps_title, R.string.offboarding_nps_subtitle);

    RatingBarDrawable sliderDrawable = new RatingBarDrawable(getActivity());
    // Seeds the drawable with the score kept on this fragment, so a rebuilt view shows the last
    // chosen value.
    sliderDrawable.setRating(score);

    ((ImageView) sliderParent.findViewById(R.id.offboarding_slider_background)).setImageDrawable(sliderDrawable);

    SeekBar slider = (SeekBar) sliderParent.findViewById(R.id.offboarding_slider);
    slider.setThumbOffset(0);
    slider.setOnSeekBarChangeListener(new NpsSliderListener(this, sliderDrawable));
  }

  public Integer getScore() {
    return score;
  }
}
