/*
 * Canvas handed to a wrapped drawable once, so that the drawable's fully transparent rectangles
 * become text labels instead of pixels. Each drawRect overload and each rectangular drawPath goes
 * through tryAddLabel, and anything it declines falls through to the real Canvas. Labels are added
 * to the owner's list, and that list's size picks the next template, so labels match templates in
 * drawing order.
 */
package com.duolingo.testcenter.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A fake canvas that collects rectangles drawn with a fully transparent color and
 * labels them using template labels provided.
 */
class LabelCanvas extends Canvas {

	final LabeledDrawable owner;
	final TextLabel[] templates;
	Matrix matrix = new Matrix();
	RectF bounds = new RectF();

	LabelCanvas(LabeledDrawable owner, Bitmap bitmap, TextLabel[] templates) {
		super(bitmap);
		this.owner = owner;
		this.templates = templates;
	}

	@Override
	public void drawRect(Rect r, Paint paint) {
		if (!tryAddLabel(r.left, r.top, r.right, r.bottom, paint)) {
			super.drawRect(r, paint);
		}
	}
	
	@Override
	public void drawRect(float left, float top, float right, float bottom,
			Paint paint) {
		if (!tryAddLabel(left, top, right, bottom, paint)) {
			super.drawRect(left, top, right, bottom, paint);
		}
	}
	
	@Override
	public void drawRect(RectF r, Paint paint) {
		if (!tryAddLabel(r.left, r.top, r.right, r.bottom, paint)) {
			super.drawRect(r, paint);
		}
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		// Rectangular paths are handled like rectangles
		if (!path.isRect(bounds) ||
			!tryAddLabel(bounds.left, bounds.top, bounds.right, bounds.bottom, paint))
		{
			super.drawPath(path, paint);
		}
	}

	/**
	 * Paints whose alpha is zero are swallowed even when no template is left, so they never reach
	 * the bitmap. The label copies its template paint but takes the rectangle's color made opaque,
	 * e.g. color 0x00FF0000 gives opaque red text. Bounds are mapped through the canvas matrix, so
	 * translations or scales applied by the drawable are included.
	 */
	private boolean tryAddLabel(float left, float top, float right, float bottom, Paint paint) {
		int color = paint.getColor();
		if (Color.alpha(color) != 0 && paint.getAlpha() != 0) {
			return false;
		}
		else {
			int index = owner.labels.size();
			if (templates != null && index < templates.length) {
				TextLabel label = new TextLabel();
				label.paint = new Paint(templates[index].paint);
				label.paint.setColor(
					Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
				label.paint.setTextAlign(Paint.Align.CENTER);
				label.text = templates[index].text;
				label.bounds = new RectF(left, top, right, bottom);
				getMatrix(matrix);
				matrix.mapRect(label.bounds);
				owner.labels.add(label);
			}
			return true;
		}
	}
}
