/*
 * Rendering goes from resource to SVG to bitmap: loadSvg parses, renderBitmap scales the document
 * into a fresh pixel bitmap, and the drawable and listen-icon helpers wrap that bitmap. The text
 * helpers size text to a box, one by linear scaling from a single measurement, the other by a
 * binary search over wrapped layouts. No helper keeps state between calls.
 */
package com.duolingo.testcenter.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.duolingo.testcenter.R;

/**
 * SVG loading and rendering, text fitting and colour helpers shared by the views and drawables.
 */
public class ImageUtils {
  /** Text size at which text is measured before scaling to the wanted box. */
  private static final float MEASURE_TEXT_SIZE = 100f;
  /** Alpha of each frame of the listen icon's pulse; the first frame is the resting icon. */
  private static final int[] LISTEN_FRAME_ALPHAS = {255, 170, 85, 170};
  private static final int LISTEN_FRAME_MS = 150;

  /**
   * Parses an SVG from res/raw.
   */
  public static SVG loadSvg(Context context, int rawResId) {
    try {
      return SVG.getFromResource(context.getResources(), rawResId);
    } catch (SVGParseException e) {
      // A parse failure is rethrown unchecked, so callers need not catch it.
      throw new IllegalArgumentException("Invalid SVG resource: " + rawResId, e);
    }
  }

  /**
   * Renders the SVG into a bitmap of the given size in pixels; a size of 0 takes the SVG's own.
   */
  public static Drawable createDrawable(SVG svg, int width, int height) {
    RectF viewBox = svg.getDocumentViewBox();
    // A non-positive size falls back to the viewBox, rounded up: a 24.3-wide box gives 25.
    int w = width > 0 ? width : (int) Math.ceil(viewBox.width());
    int h = height > 0 ? height : (int) Math.ceil(viewBox.height());
    return new BitmapDrawable(null, renderBitmap(svg, w, h));
  }

  public static Drawable loadRawDrawable(Context context, int rawResId, int width, int height) {
    return createDrawable(loadSvg(context, rawResId), width, height);
  }

  /**
   * Draws the SVG scaled into a new bitmap of width x height pixels, keeping its aspect ratio.
   * The bitmap has no density, so drawables show it at its pixel size.
   */
  public static Bitmap renderBitmap(SVG svg, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setDensity(Bitmap.DENSITY_NONE);
    Canvas canvas = new Canvas(bitmap);
    Matrix matrix = new Matrix();
    // CENTER keeps the aspect ratio and centres the drawing. A 100x50 viewBox in a 100x100 bitmap
    // is drawn at scale 1, 25 pixels down, with clear rows above and below.
    matrix.setRectToRect(svg.getDocumentViewBox(), new RectF(0, 0, width, height),
        Matrix.ScaleToFit.CENTER);
    canvas.concat(matrix);
    svg.renderToCanvas(canvas);
    return bitmap;
  }

  /**
   * SVG rendering uses canvas operations that hardware layers lack, so the view draws in
   * software.
   */
  public static void prepareForSvgDrawables(View view) {
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  /**
   * The largest text size at which the text fits on one line in width x height.
   */
  public static float getFittingTextSize(float width, float height, CharSequence text, Paint paint) {
    // The paint's size is restored, so only the measurement at size 100 is taken from it.
    float previousSize = paint.getTextSize();
    paint.setTextSize(MEASURE_TEXT_SIZE);
    float textWidth = paint.measureText(text, 0, text.length());
    float textHeight = paint.descent() - paint.ascent();
    paint.setTextSize(previousSize);

    // Width and height grow in proportion to text size, so one measurement scales. At 100 the text
    // is 400 wide and 120 tall, and a 200x30 box gives min(25, 50) = 25.
    float size = MEASURE_TEXT_SIZE * height / textHeight;
    // Empty text measures 0 wide, so only the height limits it.
    if (textWidth > 0) {
      size = Math.min(size, MEASURE_TEXT_SIZE * width / textWidth);
    }
    return size;
  }

  /**
   * The largest text size (to half a pixel) at which the text, wrapped at word boundaries,
   * fits in maxWidth x maxHeight. The paint is left unchanged.
   */
  public static float findFittingTextSize(int maxWidth, int maxHeight, String text, Paint paint) {
    TextPaint textPaint = new TextPaint(paint);
    // In this binary search, low is the best size found and high a size judged too large, and it
    // stops once they are within half a pixel. If nothing fits, or maxWidth is 0 or less, 1 is
    // returned.
    float low = 1;
    float high = maxHeight;
    while (maxWidth > 0 && high - low > 0.5f) {
      float size = (low + high) / 2;
      textPaint.setTextSize(size);
      if (fits(text, textPaint, maxWidth, maxHeight)) {
        low = size;
      } else {
        high = size;
      }
    }
    return low;
  }

  private static boolean fits(String text, TextPaint paint, int maxWidth, int maxHeight) {
    // Any single word wider than the box fails at once, since the layout would break it mid-word
    // rather than overflow.
    for (String word : text.split("\\s+")) {
      if (paint.measureText(word) > maxWidth) {
        return false;
      }
    }
    // Font padding is included in the height (includepad true); line spacing is 1x with nothing
    // added.
    StaticLayout layout = new StaticLayout(text, paint, maxWidth,
        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    return layout.getHeight() <= maxHeight;
  }

  /**
   * Mixes two colours channel by channel: ratio 1 gives color1, ratio 0 gives color2.
   */
  public static int blendColors(int color1, int color2, float ratio) {
    // Example: ratio 0.25, with red 200 in color1 and 0 in color2, gives round(50 + 0) = 50.
    float inverse = 1f - ratio;
    return Color.argb(
        Math.round(Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
        Math.round(Color.red(color1) * ratio + Color.red(color2) * inverse),
        Math.round(Color.green(color1) * ratio + Color.green(color2) * inverse),
        Math.round(Color.blue(color1) * ratio + Color.blue(color2) * inverse));
  }

  /**
   * Makes count looping animations of the listen icon, size x size pixels, pulsing while they
   * run. The frames share one rendered bitmap.
   */
  public static AnimationDrawable[] createAnimationDrawables(Context context, int count, int size) {
    // One bitmap is rendered; each frame is its own BitmapDrawable over it, so each keeps its own
    // alpha.
    Bitmap icon = renderBitmap(loadSvg(context, R.raw.listen_icon), size, size);
    AnimationDrawable[] animations = new AnimationDrawable[count];
    for (int i = 0; i < count; i++) {
      AnimationDrawable animation = new AnimationDrawable();
      for (int alpha : LISTEN_FRAME_ALPHAS) {
        BitmapDrawable frame = new BitmapDrawable(context.getResources(), icon);
        frame.setAlpha(alpha);
        animation.addFrame(frame, LISTEN_FRAME_MS);
      }
      // The animation loops, and four 150 ms frames make each cycle 600 ms.
      animation.setOneShot(false);
      animations[i] = animation;
    }
    return animations;
  }

  /**
   * Starts or stops an AnimationDrawable; a stopped one shows its first frame. Other drawables
   * are left alone.
   */
  public static void setAnimationRunning(Drawable drawable, boolean running) {
    if (drawable instanceof AnimationDrawable) {
      AnimationDrawable animation = (AnimationDrawable) drawable;
      if (running) {
        animation.start();
      } else {
        animation.stop();
        // stop leaves whatever frame was showing; selecting frame 0 brings back the full-alpha
        // resting icon.
        animation.selectDrawable(0);
      }
    }
  }

  @SuppressWarnings("deprecation")
  public static void setBackground(View view, Drawable background) {
    // setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(background);
    } else {
      view.setBackgroundDrawable(background);
    }
  }

  /**
   * Redraws the view's background, if it has one.
   */
  public static void invalidateBackground(View view) {
    Drawable background = view.getBackground();
    if (background != null) {
      // invalidateSelf asks the drawable's callback, normally the view, to redraw it.
      background.invalidateSelf();
    }
  }
}
