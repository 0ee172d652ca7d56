/*
 * A TextView that routes every typeface change through one shared TypefaceApplier and hands
 * measuring, resizing and text changes to a per-view AutoSizeTextHelper before TextView's own
 * handling. Each override calls ensureHelpers first because the superclass constructor can call
 * overridden methods such as setTypeface or onTextChanged before initHelpers has run. Construction
 * applies the default typefaces and paint flags, then lets the helper read its attributes from the
 * XML attributes and style.
 */
package com.duolingo.testcenter.typeface.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.duolingo.testcenter.typeface.TypefaceApplier;
import com.duolingo.testcenter.widget.AutoSizeTextHelper;

public class DuoTextView extends TextView {

    /**
     * Static, so all instances share one applier and its two typefaces are loaded once per
     * process.
     */
    private static TypefaceApplier typefaceApplier;
    /**
     * Per view, since each view has its own size, text and auto-size setting.
     */
    private AutoSizeTextHelper autoScaler;

    public DuoTextView(Context context) {
        super(context);
        initHelpers(context, null, 0);
    }

    public DuoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelpers(context, attrs, 0);
    }

    public DuoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelpers(context, attrs, defStyle);
    }

    private void ensureHelpers() {
        if (typefaceApplier == null) {
            typefaceApplier = new TypefaceApplier();
        }
        if (autoScaler == null) {
            autoScaler = new AutoSizeTextHelper();
        }
    }

    private void initHelpers(Context context, AttributeSet attrs, int defStyle) {
        ensureHelpers();
        typefaceApplier.applyDefaults(this);
        autoScaler.loadAttributes(this, context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        ensureHelpers();
        // The typeface passed in is used only for its bold flag; the view always gets one of the
        // app's defaults.
        Typeface appTypeface = typefaceApplier.selectTypeface(this, typeface);
        super.setTypeface(appTypeface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureHelpers();
        // Runs before super.onMeasure, so any text size the helper sets is already in effect when
        // TextView measures.
        autoScaler.autoSizeText(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs TextView's own onMeasure without the auto-scaling step.
     */
    @SuppressLint("WrongCall")
    public void callSuperOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ensureHelpers();
        // The helper sees the new and old sizes before TextView handles the change.
        autoScaler.onLayoutChanged(this, w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        ensureHelpers();
        autoScaler.onTextChanged(this, text, start, before, after);
        super.onTextChanged(text, start, before, after);
    }

    public void setAutoScaleText(boolean scale) {
        ensureHelpers();
        // Only switches the helper's setting; it does not itself trigger a new layout.
        autoScaler.setAutoSizeEnabled(scale);
    }

}
