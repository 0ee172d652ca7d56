/*
 * Draws an SVG stretched to fill the drawable's bounds. Each setBounds overload recomputes a
 * matrix that maps the document view box onto the bounds. draw applies that matrix around the SVG
 * render and then restores the canvas state.
 */
package com.duolingo.testcenter.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;

public class SvgDrawable extends Drawable {

	private SVG svg;
	private Matrix matrix;
	private RectF svgBounds;
	private RectF targetRect;

	public SvgDrawable(SVG svg) {
		this.svg = svg;
		this.matrix = new Matrix();
		this.svgBounds = this.svg.getDocumentViewBox();
		this.targetRect = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);
		svg.renderToCanvas(canvas);
		canvas.restore();
	}
	
	
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		updateMatrix(left, top, right, bottom);
	}
	
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		updateMatrix(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	private void updateMatrix(float left, float top, float right, float bottom) {
		targetRect.set(left, top, right, bottom);
		// FILL scales width and height separately, so the aspect ratio is not kept; e.g. a 100x50
		// view box in 200x200 bounds is scaled by 2 and 4.
		matrix.setRectToRect(svgBounds, targetRect, Matrix.ScaleToFit.FILL);
	}

	@Override
	public int getIntrinsicHeight() {
		// Rounded up, so a fractional view box such as 24.5 high reports 25.
		return (int) Math.ceil(svgBounds.height());
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) Math.ceil(svgBounds.width());
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
