package com.duolingo.testcenter.drawable;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.duolingo.testcenter.R;

public class BackgroundTint {

	/**
	 * Extracts a color from the first ColoredBackground attribute (white by
	 * default) and applies it as the background tint.
	 */
	public static void applyColorFromAttributes(View view, AttributeSet attrs) {
		TypedArray typedArrayAttr = view.getContext().obtainStyledAttributes(
				attrs, R.styleable.ColoredBackground);
		// White is used when the attribute is unset.
		int origColor = typedArrayAttr.getColor(R.styleable.ColoredBackground_coloredBackground,
				view.getResources().getColor(R.color.white));
		// The color is already read, so the array can be recycled before it is applied.
		typedArrayAttr.recycle();
		applyBackgroundColor(view, origColor);
	}

	/**
	 * Applies a color as the background tint.
	 */
	public static void applyBackgroundColor(View view, int origColor) {
		final Drawable background = view.getBackground();
		applyColorFilter(background, origColor);
	}

	/**
	 * Applies a color filter to the given drawable.
	 */
	public static void applyColorFilter(Drawable background, int origColor) {
		// Views without a background are left as they are.
		if (background != null) {
			// MULTIPLY scales each channel of the background by the color, so white leaves it
			// unchanged.
			background.setColorFilter(origColor, PorterDuff.Mode.MULTIPLY);
		}
	}
}
