package com.duolingo.testcenter;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * An implementation of a {@link LineHeightSpan} that fixes the height of lines
 * This helps standardize line heights, and eliminates gaps/padding that may be introduced by the font
 */
class LineHeightTrimSpan implements LineHeightSpan {

    /**
     * The line height
     */
    private final int fixedHeight;

    /**
     * Constructor
     * @param height the line height in pixels
     */
    public LineHeightTrimSpan(int height) {
        this.fixedHeight = height;
    }

    @Override
    public void chooseHeight(CharSequence text,
                             int start,
                             int end,
                             int spanStart,
                             int spanEnd,
                             Paint.FontMetricsInt fontMetricsInt) {
        // Calculate the extra space as the offset from the fixed line height
        int extraHeight = fontMetricsInt.bottom - fontMetricsInt.top - fixedHeight;
        // Example: top -30, bottom 10 and fixedHeight 32 give extraHeight 8, so top becomes -22
        // and bottom minus top is 32. A negative extraHeight grows the line instead.
        fontMetricsInt.top += extraHeight;
        // Ascent moves by the same amount as top, while bottom and descent are left untouched.
        fontMetricsInt.ascent += extraHeight;
    }
}
