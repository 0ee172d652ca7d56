/*
 * Holds per-child settings for a flow layout: optional horizontal and vertical spacing, start and
 * end offsets, a forced line break and an item resource id, plus row, column and margin values
 * stored on the child. Only the XML constructor reads attributes. The copy and size constructors
 * leave spacing unset, offsets at zero, newLine false and itemId at zero.
 */
package com.duolingo.testcenter.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.duolingo.testcenter.R;

/**
 * Layout parameters for children of a flow layout.
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams {

    /**
     * Marks a spacing that was not given, so a spacing that resolves to exactly -1 pixels also
     * reads as unset.
     */
    private static int unsetValue = -1;

    int columnIndex;
    int rowIndex;

    int horizontalSpacing = unsetValue;
    int verticalSpacing = unsetValue;
    int startOffset = 0;
    int endOffset = 0;
    boolean newLine = false;

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    private int itemId;

    public FlowLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        readAttributes(context, attributeSet);
    }

    public FlowLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public FlowLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * True only when the XML set a horizontal spacing other than the -1 sentinel.
     * hasVerticalSpacing follows the same rule.
     */
    public boolean hasHorizontalSpacing() {
        return horizontalSpacing != unsetValue;
    }

    public boolean hasVerticalSpacing() {
        return verticalSpacing != unsetValue;
    }

    public int getItemId() {
        return itemId;
    }

    private void setIndices(int rowIndex, int columnIndex) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    final void setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * obtainStyledAttributes returns a pooled TypedArray, so recycle runs in finally even if a
     * lookup throws. Missing attributes keep spacing at the sentinel and offsets at their field
     * defaults of 0, and itemId becomes -1 rather than 0.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray styleAttributes = context.obtainStyledAttributes(attributeSet,
                R.styleable.FlowLayout_LayoutParams);

        try {
            horizontalSpacing = styleAttributes.getDimensionPixelSize(
                    R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, unsetValue);
            verticalSpacing = styleAttributes.getDimensionPixelSize(
                    R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, unsetValue);
            endOffset = styleAttributes.getDimensionPixelSize(
                    R.styleable.FlowLayout_LayoutParams_layout_endOffset, endOffset);
            startOffset = styleAttributes.getDimensionPixelSize(
                    R.styleable.FlowLayout_LayoutParams_layout_startOffset, startOffset);
            newLine = styleAttributes.getBoolean(
                    R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            itemId = styleAttributes.getResourceId(
                    R.styleable.FlowLayout_LayoutParams_layout_itemId, -1);
        } finally {
            styleAttributes.recycle();
        }
    }

}
