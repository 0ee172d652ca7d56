/*
 * Keeps the fragment's score and the slider drawable in step with the SeekBar, and highlights the
 * drawable while a touch is in progress.
 */
package com.duolingo.testcenter.offboarding;

import android.widget.SeekBar;

import com.duolingo.testcenter.drawable.RatingBarDrawable;

/**
 * Listener for the slider in the {@link NpsFragment}.
 */
class NpsSliderListener implements SeekBar.OnSeekBarChangeListener {
  final NpsFragment fragment;
  final RatingBarDrawable sliderDrawable;

  NpsSliderListener(NpsFragment fragment, RatingBarDrawable sliderDrawable) {
    this.fragment = fragment;
    this.sliderDrawable = sliderDrawable;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    updateScore(seekBar.getProgress());
    sliderDrawable.setHighlighted(false);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    sliderDrawable.setHighlighted(true);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // fromUser is ignored, so programmatic progress changes also update the score.
    updateScore(progress);
  }

  private void updateScore(int alignedProgress) {
    // Integer division floors the progress to a score from 0 to 10; for example, 750 gives 7, and
    // 1000 or more gives 10.
    fragment.score = Math.min(alignedProgress / 100, 10);
    sliderDrawable.setRating(fragment.score);
  }
}
