/*
 * Builds drawables from SVG resources, caching each parsed SVG and each rendered bitmap by
 * resource id. getSvgDrawable wraps the cached SVG in a new drawable on each call.
 * getBitmapDrawable renders once, at the largest size that keeps the view box's aspect ratio
 * within maxWidth by maxHeight, and then wraps that shared bitmap in a new drawable.
 */
package com.duolingo.testcenter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.caverock.androidsvg.SVG;
import com.duolingo.testcenter.drawable.SvgDrawable;
import com.duolingo.testcenter.support.ImageUtils;

import java.util.HashMap;
import java.util.Map;

public class SvgDrawableFactory {
  // resource id to SVG object cache
  private final Map<Integer, SVG> svgCache = new HashMap<Integer, SVG>();
  // resource id to bitmap cache
  private final Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

  // passed in constructor params
  private final Context context;
  private final int maxWidth;
  private final int maxHeight;

  public SvgDrawableFactory(Context context, int maxWidth, int maxHeight) {
    this.context = context;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }

  private SVG loadSvg(int resId) {
    SVG svg = svgCache.get(resId);
    if (svg == null) {
      svg = ImageUtils.loadSvg(context, resId);
      svgCache.put(resId, svg);
    }
    return svg;
  }

  public SvgDrawable getSvgDrawable(int resId) {
    SVG svg = loadSvg(resId);
    return new SvgDrawable(svg);
  }

  public BitmapDrawable getBitmapDrawable(int resId) {
    Bitmap bitmap = bitmapCache.get(resId);
    if (bitmap == null) {
      SVG svg = loadSvg(resId);
      RectF bounds = svg.getDocumentViewBox();
      float aspectRatio = bounds.width() / bounds.height();
      // Full height is tried first, then full width. For example, limits of 200x100 with a 50x50
      // view box give 100x100; a 400x100 view box needs width 400, which is too wide, so it gets
      // 200x50.
      int maxThisWidth = (int) (maxHeight * aspectRatio);
      int maxThisHeight = (int) (maxWidth / aspectRatio);
      if (maxThisWidth <= maxWidth)
        maxThisHeight = maxHeight;
      else
        maxThisWidth = maxWidth;
      bitmap = ImageUtils.renderBitmap(svg, maxThisWidth, maxThisHeight);
      bitmapCache.put(resId, bitmap);
    }
    return new BitmapDrawable(context.getResources(), bitmap);
  }
}
