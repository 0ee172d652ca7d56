/*
 * Tiles a wallpaper SVG across its bounds and covers it with a gradient fill that fades from solid
 * light gray at the bottom to transparent at the top. onBoundsChange rebuilds the gradient for the
 * new bounds. draw renders the tiles column by column, then paints the fill on top.
 */
package com.duolingo.testcenter.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.duolingo.testcenter.R;
import com.duolingo.testcenter.support.ImageUtils;

public class SvgPatternDrawable extends Drawable {
	
	private SVG svg;
	
	private RectF svgBounds;
	private Matrix matrix;
	private int[] gradientColors;
	private float[] gradientPositions;
	private Paint fillPaint;
	private RectF tileRect;
	
	private int offsetPixels;
	private int offsetFactor;

	public SvgPatternDrawable(Context context) {
		svg = ImageUtils.loadSvg(context, R.raw.intro_wallpaper);
		svgBounds = svg.getDocumentViewBox();
		
		matrix = new Matrix();
		tileRect = new RectF();
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		
		int color = context.getResources().getColor(R.color.new_gray_lightest);
		// The last stop is the same color with zero alpha; positions 0, .1 and 1 keep the bottom
		// tenth solid before the fade.
		gradientColors = new int[] {
			color,
			color,
			Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))
		};
		
		gradientPositions = new float[] {
			0, .1f, 1
		};
		
		fillPaint.setColor(color);
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Tiling starts to the left of bounds.left by offsetFactor bound widths plus offsetPixels.
		float x = bounds.left - (offsetFactor * bounds.width() + offsetPixels);
		float y = bounds.top;
		
		float height = bounds.height();
		// Each tile is as tall as the bounds and keeps the view box's aspect ratio; e.g. a 100x50
		// view box and height 200 give width 400.
		float width = svgBounds.width() * height / svgBounds.height();
		
		// Tile the SVG across the bounds, then fade it out with the gradient. Zero-width tiles
		// (bounds with no height) draw none.
		while (width > 0 && x < bounds.right) {
			while (y < bounds.bottom) {
				tileRect.set(x, y, x + width, y + height);
				matrix.setRectToRect(svgBounds, tileRect, Matrix.ScaleToFit.CENTER);
				int saved = canvas.save();
				canvas.concat(matrix);
				svg.renderToCanvas(canvas);
				canvas.restoreToCount(saved);
				
				y += height;
			}
			
			x += width;
			y = bounds.top;
		}
		
		canvas.drawRect(bounds, fillPaint);
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		// Gradient coordinates are absolute, so the shader must be rebuilt whenever the bounds
		// move or resize; it runs from bottom to top.
		fillPaint.setShader(new LinearGradient(
				bounds.left, bounds.bottom, bounds.left, bounds.top,
				gradientColors, gradientPositions, Shader.TileMode.CLAMP));
		super.onBoundsChange(bounds);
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

}
