/*
 * Holds one label's text and paint, plus bounds that LabelCanvas fills in when it records the
 * label.
 */
package com.duolingo.testcenter.drawable;

import android.graphics.Paint;
import android.graphics.RectF;

public class TextLabel {
	public RectF bounds;// as fraction of parent bounds
	public CharSequence text;
	public Paint paint;

	public TextLabel() {
	}

	public TextLabel(Paint paint, CharSequence text) {
		this.paint = paint;
		this.text = text;
	}
}
