/*
 * Draws the button as circles sharing one center. The filled button takes two thirds of the
 * available radius. While recording with a positive level, a translucent ring of the same color
 * reaches out toward the full radius. The setters store a flag or level and ask for a redraw; the
 * color is chosen by precedence: disabled, then recording, then has-recording, then ready.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.duolingo.testcenter.R;

/**
 * The round record button of the speak challenge: blue when ready, orange while recording with
 * a ring that grows with the audio level, green once a recording exists, gray when disabled.
 */
public class SpeakButtonView extends View {
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean recording;
  private boolean hasRecording;
  /** 0 to 1 */
  private float audioLevel;

  public SpeakButtonView(Context context) {
    super(context);
  }

  public SpeakButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SpeakButtonView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setRecording(boolean recording) {
    // invalidate must be called on the UI thread, unlike setAudioLevel.
    this.recording = recording;
    invalidate();
  }

  public void setHasRecording(boolean hasRecording) {
    this.hasRecording = hasRecording;
    invalidate();
  }

  /**
   * Called from the sampling thread as well, so it redraws with postInvalidate.
   */
  public void setAudioLevel(double level) {
    // Clamps the level, so 1.7 becomes 1 and -0.2 becomes 0.
    audioLevel = (float) Math.max(0, Math.min(level, 1));
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    // The smaller half-side, so both circles fit in a view that is not square.
    float maxRadius = Math.min(cx, cy);
    // The button takes two thirds of the radius; the level ring uses the rest.
    float buttonRadius = maxRadius * 2 / 3;
    int colorId = !isEnabled() ? R.color.new_gray
        : recording ? R.color.orange
        : hasRecording ? R.color.green_leaf
        : R.color.blue;
    int color = getResources().getColor(colorId);
    if (recording && audioLevel > 0) {
      levelPaint.setColor(color);
      // Set after setColor, because setColor also replaces the alpha. 80 of 255 makes the ring
      // translucent.
      levelPaint.setAlpha(80);
      // With maxRadius 90 the button radius is 60, so level 0.5 gives a ring radius of 60 + 30 ×
      // 0.5 = 75.
      canvas.drawCircle(cx, cy, buttonRadius + (maxRadius - buttonRadius) * audioLevel, levelPaint);
    }
    fillPaint.setColor(color);
    canvas.drawCircle(cx, cy, buttonRadius, fillPaint);
  }
}
