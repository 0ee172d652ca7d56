/*
 * Reads a DuoTextView's custom attributes and picks a text size in one of two modes. With
 * autoScaleText on and autoScaleMaxLines 0, fitTextToSize measures the displayed text against the
 * space inside the compound padding, clamps the result to the min and max sizes and applies it;
 * this runs on measure, text change and width change. With a nonzero line limit, shrinkTextToFit
 * instead lowers the size in 2px steps, re-measuring the view each time, until the lines fit.
 * loadAttributes must run first, because it sets the mode, size limits and IME flag that the other
 * methods read.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.duolingo.testcenter.R;
import com.duolingo.testcenter.drawable.BackgroundTint;
import com.duolingo.testcenter.support.ImageUtils;
import com.duolingo.testcenter.typeface.FontLoader;
import com.duolingo.testcenter.typeface.widget.DuoTextView;

import util.log.Logger;

/**
 * Helper class for {@link com.duolingo.testcenter.typeface.widget.DuoTextView}.
 * Encapsulates all the text fitting logic and collects resources for the DuoTextView.
 */
public class AutoSizeTextHelper {
  /**
   * Reused by findLastVisibleLine for every line's bounds, so the measure loop allocates no Rect.
   */
  private Rect lineBounds = new Rect();
  /**
   * Scratch paint that is reset from the view's paint before each fit, so the bold typeface set
   * while fitting lands only on this copy.
   */
  private Paint textPaint = new Paint();

  /**
   * Upper clamp and the starting point for shrinking, in px; it defaults to the style's text size.
   */
  private float maxTextSize;
  /**
   * Lower clamp in px; the default of -1 turns this clamp off.
   */
  private float minTextSize;

  private boolean autoSizeEnabled;
  /**
   * 0 selects fit-to-box mode; any other value is the line limit used by shrinkTextToFit.
   */
  private int maxLines;
  private boolean fixImeOptions;

  /**
   * The svgDrawableLeft and svgDrawableRight resources become the left and right compound
   * drawables.
   */
  public void loadAttributes(TextView tv, Context context, AttributeSet attrs,
                             int defStyle) {
    TypedArray a = tv.getContext().obtainStyledAttributes(attrs, R.styleable.DuoTextView);
    this.fixImeOptions = a.getBoolean(R.styleable.DuoTextView_fixImeOptions, false);
    int leftResId = a.getResourceId(R.styleable.DuoTextView_svgDrawableLeft, 0);
    int width = a.getDimensionPixelSize(R.styleable.DuoTextView_svgDrawableLeftWidth, 0);
    int height = a.getDimensionPixelSize(R.styleable.DuoTextView_svgDrawableLeftHeight, 0);
    int rightResId = a.getResourceId(R.styleable.DuoTextView_svgDrawableRight, 0);
    int rightWidth = a.getDimensionPixelSize(R.styleable.DuoTextView_svgDrawableRightWidth, 0);
    int rightHeight = a.getDimensionPixelSize(R.styleable.DuoTextView_svgDrawableRightHeight, 0);
    autoSizeEnabled = a.getBoolean(R.styleable.DuoTextView_autoScaleText, false);
    maxLines = a.getInt(R.styleable.DuoTextView_autoScaleMaxLines, 0);
    minTextSize = a.getDimension(R.styleable.DuoTextView_autoScaleMinTextSize, -1);
    maxTextSize = tv.getTextSize(); // initial size from style
    if (a.hasValue(R.styleable.DuoTextView_autoScaleMaxTextSize)) {
      TypedValue value = new TypedValue();
      if (a.getValue(R.styleable.DuoTextView_autoScaleMaxTextSize, value)) {
        // Integer types are used as a raw pixel count, floats as they are, and dimensions are
        // converted to px with the display metrics (18dp at density 2 gives 36); any other type is
        // logged and the style size is kept.
        if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
          maxTextSize = value.data;
        } else if (value.type == TypedValue.TYPE_FLOAT) {
          maxTextSize = value.getFloat();
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
          maxTextSize = TypedValue.complexToDimension(value.data, tv.getResources().getDisplayMetrics());
        } else {
          Logger.warn("Auto scale max text size has unexpected type: %s", value.type);
        }
      }
    }
    // Recycled only after every attribute has been read; the array must not be used after this.
    a.recycle();
    // Indexes 0 and 2 are the left and right slots of the compound drawable array, which runs
    // left, top, right, bottom.
    setSvgCompoundDrawable(0, leftResId, width, height, tv);
    setSvgCompoundDrawable(2, rightResId, rightWidth, rightHeight, tv);
    BackgroundTint.applyColorFromAttributes(tv, attrs);
  }

  /**
   * Edits outAttrs in place and returns target unchanged on every path; with fixImeOptions off
   * nothing is touched.
   */
  public InputConnection wrapInputConnection(InputConnection target, EditorInfo outAttrs) {
    if (this.fixImeOptions) {
      // Replace the action with Done
      int actions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
      if ((actions & EditorInfo.IME_ACTION_DONE) != 0) {
        // XOR with the masked bits clears only the action field, so the other flags in imeOptions
        // survive before Done is set.
        outAttrs.imeOptions ^= actions;
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
      }

      // Clear the no-enter-action flag
      if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
      }
      return target;
    }
    return target;
  }

  public boolean shouldFixImeOptions(boolean defaultValue) {
    // fixImeOptions forces true; otherwise the caller's default stands.
    return this.fixImeOptions ? true : defaultValue;
  }

  /**
   * An UNSPECIFIED spec becomes Integer.MAX_VALUE, so the fit is then bounded only by the other
   * axis. Line-limit mode needs a DuoTextView because it re-runs the framework measure through
   * callSuperOnMeasure; other TextViews are left unchanged.
   */
  public void autoSizeText(TextView tv, int widthMeasureSpec, int heightMeasureSpec) {
    if (autoSizeEnabled) {
      if (maxLines == 0) {
        int maxWidth = measureSize(Integer.MAX_VALUE, widthMeasureSpec);
        int maxHeight = measureSize(Integer.MAX_VALUE, heightMeasureSpec);
        if (maxWidth > 0 && maxHeight > 0) {
          CharSequence text = tv.getText();
          if (text != null && text.length() > 0) {
            fitTextToSize(tv, text.toString(), maxWidth, maxHeight);
          }
        }
      } else if (tv instanceof DuoTextView) {
        shrinkTextToFit((DuoTextView) tv, widthMeasureSpec, heightMeasureSpec);
      }
    }
  }

  /**
   * AT_MOST and EXACTLY both yield the spec's size; UNSPECIFIED yields defaultSize.
   */
  private int measureSize(int defaultSize, int measureSpec) {
    int result = defaultSize;
    int specMode = View.MeasureSpec.getMode(measureSpec);
    int specSize = View.MeasureSpec.getSize(measureSpec);
    switch (specMode) {
      case View.MeasureSpec.UNSPECIFIED:
        result = defaultSize;
        break;

      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.EXACTLY:
        result = specSize;
        break;
    }
    return result;
  }

  public void onTextChanged(TextView tv, CharSequence text, int start, int before, int after) {
    // Uses the current laid-out size; before layout width and height are 0, and
    // applyFittedTextSize then returns without change.
    fitTextToSize(tv, text.toString(), tv.getWidth(), tv.getHeight());
  }

  public void onLayoutChanged(TextView tv, int width, int height, int oldw, int oldh) {
    /*
     * If the width has changed, adjust text size to fit available space
     * since row sizes are based on this measurement, and other rendering
     * is based on row sizes.
     */
    if (width != oldw) {
      fitTextToSize(tv, tv.getText().toString(), width, height);
    }
  }

  /**
   * Handles only fit-to-box mode; line-limit mode is driven from autoSizeText.
   */
  public void fitTextToSize(TextView tv, String text, int width, int height) {
    if (autoSizeEnabled && maxLines == 0) {
      textPaint.set(tv.getPaint());
      applyFittedTextSize(tv, text, textPaint, width, height, maxTextSize, minTextSize);
    }
  }

  /**
   * gravity indexes getCompoundDrawables, so values of 4 or more are ignored, as is a zero
   * resource id; the other slots keep their current drawables.
   */
  public static void setSvgCompoundDrawable(int gravity, int imgResId, int width, int height, TextView view) {
    if (imgResId != 0 && view != null) {
      SVG img = ImageUtils.loadSvg(view.getContext(), imgResId);
      // In the layout editor a plain black rectangle of the given size is drawn instead of the
      // rendered SVG.
      Drawable drawable = view.isInEditMode()
          ? new ShapeDrawable(new RectShape()) : null;
      if (drawable != null) {
        ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setIntrinsicHeight(height);
        shapeDrawable.getPaint().setColor(Color.BLACK);
      } else
        drawable = ImageUtils.createDrawable(img, width, height);
      if (drawable != null) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (gravity < drawables.length) {
          drawables[gravity] = drawable;
          ImageUtils.prepareForSvgDrawables(view);
          view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
      }
    }
  }

  public static void applyFittedTextSize(TextView view, String text, Paint paint,
                                         float maxWidth, float maxHeight,
                                         float maxTextSize, float minTextSize) {
    // Zero or negative bounds, as seen before layout, or empty text leave the size as it is.
    if (maxWidth <= 0 || maxHeight <= 0 || text == null || text.length() == 0)
      return;
    int paddingLeft = view.getCompoundPaddingLeft();
    int paddingRight = view.getCompoundPaddingRight();
    int paddingTop = view.getCompoundPaddingTop();
    int paddingBottom = view.getCompoundPaddingBottom();
    int actualMaxWidth = (int) (maxWidth - paddingLeft - paddingRight);
    int actualMaxHeight = (int) (maxHeight - paddingTop - paddingBottom);
    paint.setTypeface(FontLoader.loadDefaultBoldTypeface(view.getContext()));
    TransformationMethod previousMethod = view.getTransformationMethod();
    // Measuring the transformed text, such as an all-caps form, keeps the fit matched to what is
    // actually drawn.
    String transformedText = previousMethod == null ? text : previousMethod.getTransformation(text, view).toString();
    float textSize = ImageUtils.findFittingTextSize(actualMaxWidth, actualMaxHeight, transformedText, paint);
    // The lower clamp runs first, so the max wins when min exceeds max. For example, with min 12
    // and max 24 a fitted 30 gives 24 and a fitted 8 gives 12; a negative limit is skipped.
    if (minTextSize >= 0)
      textSize = Math.max(textSize, minTextSize);
    if (maxTextSize >= 0)
      textSize = Math.min(textSize, maxTextSize);
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  /**
   * The first size tried is maxTextSize minus 2; each pass sets the size, re-measures through the
   * framework and counts the visible lines. The loop stops once no more than maxLines are visible
   * and none are cut off, or once the size is 4px or less, so starting from 20px it tries 18, 16
   * and so on, down to 4 at most.
   */
  public void shrinkTextToFit(DuoTextView duoView, int widthMeasureSpec, int heightMeasureSpec) {
    TextView tv = duoView;
    float textSizePx = maxTextSize;
    int lastVisibleLine;
    boolean needsShrinking;

    do {
      textSizePx -= 2;
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
      duoView.callSuperOnMeasure(widthMeasureSpec, heightMeasureSpec);
      lastVisibleLine = findLastVisibleLine(tv);
      // Fewer visible lines than laid-out lines means some are cut off by the height.
      needsShrinking = (lastVisibleLine < tv.getLineCount());
    }
    while ((lastVisibleLine > maxLines || needsShrinking) && (textSizePx > 4));
  }

  // Returns the number of lines that fit above the bottom padding
  private int findLastVisibleLine(TextView tv) {
    // Measured height is used because this runs inside onMeasure, before the new layout height
    // exists.
    int vEndPadding = tv.getMeasuredHeight() - tv.getCompoundPaddingBottom();
    int lineCount = tv.getLineCount();
    for (int line = 1; line < lineCount; line++) {
      tv.getLineBounds(line, lineBounds);
      if (lineBounds.bottom > vEndPadding) {
        return line;
      }
    }
    return lineCount;
  }

  public void setAutoSizeEnabled(boolean autoSizeEnabled) {
    this.autoSizeEnabled = autoSizeEnabled;
  }
}
