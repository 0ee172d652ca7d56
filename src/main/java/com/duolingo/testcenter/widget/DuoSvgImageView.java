/*
 * ImageView whose setImageResource treats the id as a raw SVG resource. It loads the SVG through
 * ImageUtils and shows it as an SvgDrawable instead of resolving the id as a regular drawable.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duolingo.testcenter.drawable.SvgDrawable;
import com.duolingo.testcenter.support.ImageUtils;

/**
 * An ImageView whose image resources are SVGs in res/raw.
 */
public class DuoSvgImageView extends ImageView {

  public DuoSvgImageView(Context context) {
    super(context);
  }

  public DuoSvgImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DuoSvgImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Shows the SVG with the given res/raw id.
   */
  @Override
  public void setImageResource(int rawResId) {
    // Runs on every call, before the drawable is set.
    ImageUtils.prepareForSvgDrawables(this);
    setImageDrawable(new SvgDrawable(ImageUtils.loadSvg(getContext(), rawResId)));
  }
}
