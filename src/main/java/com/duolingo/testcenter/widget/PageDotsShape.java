/*
 * Draws a row of dotCount circles spanning the shape's width, each blended between the two colors
 * by its distance from a position between 0 and 1.
 */
package com.duolingo.testcenter.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

import com.duolingo.testcenter.support.ImageUtils;

class PageDotsShape extends Shape {
  private int endColor;
  private int startColor;
  private int dotCount;
  private float dotSizeRatio;
  private float position;

  public PageDotsShape(int startColor, int endColor, int dotCount, float dotSizeRatio, float position) {
    this.startColor = startColor;
    this.endColor = endColor;
    this.dotCount = dotCount;
    this.dotSizeRatio = dotSizeRatio;
    this.position = position;
  }

  @Override
  public void draw(Canvas canvas, Paint paint) {
    float width = getWidth();
    float height = getHeight();
    // The width is split into dotCount dots of dotSizeRatio units each plus dotCount minus 1 gaps
    // of one unit; e.g. width 100, 3 dots and ratio 2 give a unit of 12.5, a diameter of 25 and
    // centers at 12.5, 50 and 87.5.
    float dotUnit = width / (dotCount * dotSizeRatio + dotCount - 1);
    float dotDiameter = dotUnit * dotSizeRatio;
    float dotRadius = dotDiameter / 2;
    float positionX = dotRadius + ((width - dotDiameter) * position);
    float y = height / 2;
    float currentDotX = dotRadius;
    for (int i = 0; i < dotCount; i++) {
      // Distance to the position point as a fraction of the span between the outer centers,
      // clamped to 0..1; with position 0.5 in the example above, the middle dot gets 0 and the two
      // ends get 0.5.
      float colorPosition = Math.abs(currentDotX - positionX) / (width - dotDiameter);
      colorPosition = Math.min(Math.max(colorPosition, 0), 1);
      paint.setColor(ImageUtils.blendColors(this.endColor, this.startColor, colorPosition));
      canvas.drawCircle(currentDotX, y, dotRadius, paint);
      currentDotX += dotUnit + dotDiameter;
    }
  }

  @Override
  protected void onResize(float width, float height) {
    super.onResize(width, height);
  }
}
