/*
 * Draws a horizontal bar of eleven cells numbered 0 to 10, with the cell for the current rating
 * filled in the accent color. draw paints that fill first, then the rounded gray frame, the
 * dividers and the digits, so all of these sit on top of the fill. onBoundsChange picks one text
 * size that fits every digit, and setRating and setHighlighted store state and request a redraw.
 */
package com.duolingo.testcenter.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.support.ImageUtils;
import com.duolingo.testcenter.typeface.FontLoader;

import java.util.Arrays;

/**
 * Custom drawable used to draw a rating bar.
 */
public class RatingBarDrawable extends Drawable {

  /**
   * Null means no cell is selected; otherwise the value is 0 through 10, as checked by setRating.
   */
  private Integer rating;
  private boolean highlighted;
  private float margin;

  private Paint textPaint;
  private Paint selectedTextPaint;
  private Paint basePaint;
  private Paint strokePaint;
  private Paint accentPaint;

  private ShapeDrawable backgroundShape;
  private ShapeDrawable cellShape;
  private ShapeDrawable leftShape;
  private ShapeDrawable rightShape;

  public RatingBarDrawable(Context context) {
    Resources resources = context.getResources();
    final float strokeWidth = resources.getDimension(R.dimen.card_stroke_width);
    final float cornerRadius = resources.getDimension(R.dimen.card_corner);
    margin = resources.getDimension(R.dimen.big_margin);

    basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    basePaint.setColor(resources.getColor(R.color.new_gray));

    strokePaint = new Paint(basePaint);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(strokeWidth);

    accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    accentPaint.setColor(resources.getColor(R.color.green_leaf));
    accentPaint.setStyle(Paint.Style.FILL);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(resources.getColor(R.color.black_text));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(FontLoader.loadDefaultTypeface(context));
    textPaint.setSubpixelText(true);

    selectedTextPaint = new Paint(textPaint);
    selectedTextPaint.setColor(resources.getColor(R.color.white));

    // RoundRectShape takes eight radii as x,y pairs for the top-left, top-right, bottom-right and
    // bottom-left corners.
    float[] outerRadii = new float[8];
    float[] innerRadii = new float[8];
    Arrays.fill(outerRadii, cornerRadius);
    // Inner corners shrink by the stroke width so the frame keeps an even thickness around the
    // curve.
    Arrays.fill(innerRadii, cornerRadius - strokeWidth);
    // Insets of strokeWidth on every side leave only a ring of that width for the background
    // frame.
    RectF insets =
        new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
    backgroundShape =
        new ShapeDrawable(new RoundRectShape(outerRadii, insets, innerRadii));
    backgroundShape.getPaint().set(basePaint);
    
    // Only the left corners are rounded, for rating 0; rightOuterRadii mirrors this for rating 10.
    float[] leftOuterRadii = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
    leftShape = new ShapeDrawable(new RoundRectShape(leftOuterRadii, null, null));
    leftShape.getPaint().set(accentPaint);
    
    float[] rightOuterRadii = new float[] {  0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
    rightShape = new ShapeDrawable(new RoundRectShape(rightOuterRadii, null, null));
    rightShape.getPaint().set(accentPaint);
    
    cellShape = new ShapeDrawable(new RectShape());
    cellShape.getPaint().set(accentPaint);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    int restoreCount = canvas.save();
    canvas.translate(bounds.left, bounds.top);
    int width = bounds.width();
    int height = bounds.height();
    final float fCells = 11;
    // For example, width 220 gives cells 20 wide, so rating 3 fills x 60 to 80.
    float cellWidth = width / fCells;
    // Vertically centers the digits: ascent is negative, so subtracting half of descent plus
    // ascent moves the baseline down.
    float cellTextBaseline =
        height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
    if (rating != null) {
      float left = rating * cellWidth;
      float right = left + cellWidth;
      ShapeDrawable shape;
      if (rating == 0) {
        shape = leftShape;
      } else if (rating == 10) {
        shape = rightShape;
      } else {
        shape = cellShape;
      }
      shape.setBounds((int) left, 0, (int) right, height);
      // A MULTIPLY filter with the shape's own color multiplies each channel by itself, darkening
      // the fill while highlighted; clearColorFilter restores the plain color once highlighting is
      // off.
      if (highlighted) {
        shape.setColorFilter(shape.getPaint().getColor(), PorterDuff.Mode.MULTIPLY);
      } else {
        shape.clearColorFilter();
      }
      shape.draw(canvas);
    }
    // Drawn after the fill so that the frame covers the fill's edge.
    backgroundShape.setBounds(0, 0, width, height);
    backgroundShape.draw(canvas);
    // Ten dividers at the inner cell edges; i starts at 1 because the frame already draws the
    // outer edges.
    for (int i = 1; i < fCells; i++) {
      float x = i * cellWidth;
      canvas.drawLine(x, 0, x, height, strokePaint);
    }
    for (int i = 0; i < fCells; i++) {
      float cellTextLeft = i * cellWidth + cellWidth / 2;
      boolean isSelected = rating != null && rating == i;
      Paint paint = isSelected ? selectedTextPaint : textPaint;
      canvas.drawText(String.valueOf(i), cellTextLeft, cellTextBaseline, paint);
    }
    canvas.restoreToCount(restoreCount);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Fits the text inside the bounds less a margin on each side. Starting minFontSize at
    // availableHeight caps the size there, and taking the minimum over digits 0 to 10 gives every
    // digit one size, which is set on both paints.
    int availableHeight = (int) (bounds.height() - margin * 2);
    int availableWidth = (int) (bounds.width() - margin * 2);
    final float fCells = 11;
    float cellWidth = availableWidth / fCells;
    float minFontSize = availableHeight;
    for (int i = 0; i < fCells; i++) {
      float fontSize = ImageUtils.getFittingTextSize(cellWidth, availableHeight,
          String.valueOf(i), textPaint);
      minFontSize = Math.min(fontSize, minFontSize);
    }
    textPaint.setTextSize(minFontSize);
    selectedTextPaint.setTextSize(minFontSize);
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  public void setRating(Integer rating) {
    // Null clears the selection; any value outside 0 to 10 throws before any state changes.
    if (rating != null && (rating >= 11 || rating < 0)) {
      throw new IllegalArgumentException("rating must be between 0 and 11");
    }
    this.rating = rating;
    invalidateSelf();
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
    invalidateSelf();
  }

}
