/*
 * Collects an NPS rating on a slider screen with "no thanks" and submit buttons.
 * NpsSeekBarListener writes each slider change into score and mirrors it on the RatingBarDrawable
 * behind the slider, and getScore exposes the latest value.
 */
package com.duolingo.testcenter.offboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.drawable.RatingBarDrawable;

/**
 * A fragment for the user to submit an NPS score to us.
 */
public class NpsFragment extends BaseOffboardingFragment {

  /**
   * The user's NPS score as a [0-10] integer, or null if they haven't set it.
   */
  Integer score;

  @Override
  protected void setUpContent(LayoutInflater inflater, Bundle savedInstanceState) {
    // attachToRoot is true, so canvasView is contentContainer itself, and the lookups below search
    // that container.
    View canvasView = inflater.inflate(R.layout.view_offboarding_slider_squared, contentContainer, true);
    addDoubleHorizontalButtons(inflater, buttonContainer, R.string.offboarding_action_no_thanks, R.string.action_submit);
    setButtonIds(R.id.offboarding_no_thanks_button, R.id.offboarding_nps_submit_button);
    setTitleAndSubtitleRes(R.string.offboarding_nps_title, R.string.offboarding_nps_subtitle);

    RatingBarDrawable background = new RatingBarDrawable(getActivity());
    // score is null until the slider first reports progress. Because it is an instance field, a
    // recreated view starts from the last score of this same instance.
    background.setRating(score);

    ImageView backgroundView = (ImageView) canvasView.findViewById(R.id.offboarding_slider_background);
    backgroundView.setImageDrawable(background);

    SeekBar seekBar = (SeekBar) canvasView.findViewById(R.id.offboarding_slider);
    seekBar.setThumbOffset(0);
    // The listener keeps both this fragment and the drawable, so score and the drawing stay in
    // step.
    seekBar.setOnSeekBarChangeListener(new NpsSeekBarListener(this, background));
  }

  /**
   * Returns null if the user never moved the slider.
   */
  public Integer getScore() {
    return score;
  }
}
