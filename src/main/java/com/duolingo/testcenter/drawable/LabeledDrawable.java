/*
 * Wraps another drawable and overlays text where that drawable paints fully transparent
 * rectangles. The constructor draws the wrapped drawable once at bounds 0,0,1,1 onto a throwaway
 * LabelCanvas, which records each such rectangle as a TextLabel in unit-square fractions. draw
 * then paints the wrapped drawable and scales each label's fractions to the current bounds, sizing
 * the text with ImageUtils.getFittingTextSize. Bounds go to the wrapped drawable; alpha and color
 * filter go to it and to every label paint.
 */
package com.duolingo.testcenter.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.duolingo.testcenter.support.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawable decorator that intercepts the fully transparent rectangles drawn by another
 * drawable, then uses their bounds and colors for drawing text labels.
 * 
 * @see LabelCanvas
 *
 */
public class LabeledDrawable extends Drawable {

	private Drawable drawable;
	List<TextLabel> labels = new ArrayList<TextLabel>();
	private RectF scratchRect = new RectF();

	public LabeledDrawable(Drawable drawable, TextLabel ... templates) {
		Bitmap buffer = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		LabelCanvas canvas = new LabelCanvas(this, buffer, templates);

		// Unit bounds make every recorded rectangle a fraction of the width and height, which is
		// what draw expects.
		drawable.setBounds(0, 0, 1, 1);
		drawable.draw(canvas);

		buffer.recycle();
		this.drawable = drawable;
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);

		Rect bounds = getBounds();
		// Scales the fractional rectangle to the current bounds, e.g. left 0.25 on a 200px width
		// from x 0 gives 50.
		for (TextLabel label : labels) {
			scratchRect.set(
				bounds.left + bounds.width() * label.bounds.left,
				bounds.top + bounds.height() * label.bounds.top,
				bounds.left + bounds.width() * label.bounds.right,
				bounds.top + bounds.height() * label.bounds.bottom);
			float fontSize = ImageUtils.getFittingTextSize(
				scratchRect.width(), scratchRect.height(), label.text, label.paint);
			label.paint.setTextSize(fontSize);
			float textLeft = scratchRect.width() / 2;
			// Centers the text vertically: ascent is negative, so a 40px box with ascent -12 and
			// descent 4 gives baseline 20 + 4 = 24.
			float textBaseline =
				scratchRect.height() / 2 - (label.paint.descent() + label.paint.ascent()) / 2;

			canvas.drawText(label.text, 0, label.text.length(),
				textLeft + scratchRect.left,
				textBaseline + scratchRect.top, label.paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
		// This overrides the alpha of the opaque label colors recorded at construction.
		for (TextLabel label : labels) {
			label.paint.setAlpha(alpha);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		applyBounds(left, top, right, bottom);
	}
	
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		applyBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	private void applyBounds(int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
		for (TextLabel label : labels) {
			label.paint.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public List<TextLabel> getLabels() {
		// Returns the live list, so changes made by callers show up in later draws.
		return labels;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

}
