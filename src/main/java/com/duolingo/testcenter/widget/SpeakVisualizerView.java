/*
 * Progress bar that takes its fill from the uptime clock rather than from outside updates. start
 * records the start time and duration. Each onDraw recomputes progress from the elapsed time and
 * requests another frame while running, and stop freezes the value reached at that moment. A
 * rounded gray track is drawn under a rounded blue fill whose width is that fraction of the view.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.duolingo.testcenter.R;

/**
 * A bar that fills over the length of a recording or its playback: start runs it for a given
 * time, stop holds it where it is and reset empties it.
 */
public class SpeakVisualizerView extends View {
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  private long startMs;
  private int durationMs;
  private boolean running;
  /** Filled part, 0 to 1 */
  private float progress;

  public SpeakVisualizerView(Context context) {
    this(context, null);
  }

  public SpeakVisualizerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpeakVisualizerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    trackPaint.setColor(getResources().getColor(R.color.new_gray_lightest));
    fillPaint.setColor(getResources().getColor(R.color.blue));
  }

  public void start(int durationMs) {
    this.durationMs = durationMs;
    startMs = SystemClock.uptimeMillis();
    progress = 0;
    running = true;
    invalidate();
  }

  public void stop() {
    // Progress is updated before running is cleared, so the bar holds where it reached rather than
    // where it was last drawn.
    updateProgress();
    running = false;
    invalidate();
  }

  public void reset() {
    running = false;
    progress = 0;
    invalidate();
  }

  private void updateProgress() {
    if (running) {
      long elapsed = SystemClock.uptimeMillis() - startMs;
      // Elapsed time over duration, capped at 1: for 3000 ms, 1500 ms elapsed gives 0.5. A
      // duration of 0 or less fills at once.
      progress = durationMs > 0 ? Math.min(1f, elapsed / (float) durationMs) : 1f;
      if (progress >= 1f) {
        // Reaching full ends the redraw loop without a call to stop.
        running = false;
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    updateProgress();
    float radius = getHeight() / 2f;
    rect.set(0, 0, getWidth(), getHeight());
    canvas.drawRoundRect(rect, radius, radius, trackPaint);
    if (progress > 0) {
      rect.right = getWidth() * progress;
      canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
    if (running) {
      // Requests the next frame while running, so the bar animates with no timer.
      postInvalidate();
    }
  }
}
