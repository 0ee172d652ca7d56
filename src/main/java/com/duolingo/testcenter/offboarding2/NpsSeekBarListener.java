/*
 * Turns seek bar progress into a 0–10 score, stores it on the fragment and redraws the rating. It
 * highlights the drawable only while a touch is in progress.
 */
package com.duolingo.testcenter.offboarding2;

import android.widget.SeekBar;

import com.duolingo.testcenter.drawable.RatingBarDrawable;

class NpsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

  final NpsFragment fragment; // Receives the score from the seekbar
  final RatingBarDrawable drawable; // And is updated accordingly

  NpsSeekBarListener(NpsFragment fragment, RatingBarDrawable drawable) {
    this.fragment = fragment;
    this.drawable = drawable;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    updateScore(seekBar.getProgress());
    drawable.setHighlighted(false);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    drawable.setHighlighted(true);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    updateScore(progress);
  }

  private void updateScore(int seekBarProgress) {
    // Integer division groups progress by 100: 0–99 gives 0, 550 gives 5, and the min caps 1000 or
    // more at 10.
    fragment.score = Math.min(seekBarProgress / 100, 10);
    drawable.setRating(fragment.score);
  }
}
