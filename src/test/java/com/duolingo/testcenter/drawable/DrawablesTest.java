/*
 * Renders each custom drawable into an ARGB bitmap with native graphics and checks sampled pixels.
 * The checks cover the SVG factory's sizing and caching, and the tiled pattern background. They
 * also cover labels placed over transparent shapes, the rating bar's cells and range checks, and
 * the tint applied from an attribute.
 */
package com.duolingo.testcenter.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.widget.SvgDrawableFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawablesTest {
  private static final int CAMERA_BLUE = 0xFF1CB0F6;
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Returns a new width x height bitmap that starts fully transparent, so pixels a drawable leaves
   * untouched read as 0.
   */
  private static Bitmap render(Drawable drawable, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void svgFactoryRendersAndCaches() {
    SvgDrawableFactory factory = new SvgDrawableFactory(context, 200, 100);
    BitmapDrawable first = factory.getBitmapDrawable(R.raw.cw_camera);
    // A square SVG fits the 200x100 limit as 100x100.
    assertEquals(100, first.getBitmap().getWidth());
    assertEquals(100, first.getBitmap().getHeight());
    assertEquals(CAMERA_BLUE, first.getBitmap().getPixel(50, 50));
    // A second request for the same resource returns the cached bitmap object.
    assertSame(first.getBitmap(), factory.getBitmapDrawable(R.raw.cw_camera).getBitmap());

    // The SVG drawable scales to its 40x40 bounds: the centre shows CAMERA_BLUE and the corner
    // stays transparent.
    Bitmap vector = render(factory.getSvgDrawable(R.raw.cw_camera), 40, 40);
    assertEquals(CAMERA_BLUE, vector.getPixel(20, 20));
    assertEquals(0, vector.getPixel(1, 1));
  }

  @Test
  public void svgPatternTilesWallpaperUnderGradient() throws InterruptedException {
    Bitmap bitmap = render(new SvgPatternDrawable(context), 200, 100);
    // Solid grey at the bottom; the tile's circle shows through the fade above it.
    assertEquals(0xFFF0F0F0, bitmap.getPixel(5, 99));
    // Two points at the same height differ, so the tile pattern shows through the gradient there.
    assertNotEquals(bitmap.getPixel(5, 30), bitmap.getPixel(100, 30));
    // A collapsed view's bounds (no height) draw nothing, and drawing returns.
    SvgPatternDrawable collapsed = new SvgPatternDrawable(context);
    collapsed.setBounds(0, 0, 200, 0);
    // Runs on a daemon thread with a 10 s join, so a draw that never returns fails the assertion
    // instead of hanging the run.
    Thread draw = new Thread(() -> collapsed.draw(new Canvas(bitmap)));
    draw.setDaemon(true);
    draw.start();
    draw.join(10000);
    assertFalse(draw.isAlive());
  }

  @Test
  public void labeledDrawableLabelsTransparentRectangles() {
    // Draws one rectangle over the middle half of its bounds, e.g. from 50 to 150 on a 200x200
    // bitmap.
    Drawable marked = new Drawable() {
      @Override
      public void draw(Canvas canvas) {
        Paint paint = new Paint();
        // Alpha 0 makes the rectangle invisible; the test expects LabeledDrawable to find it
        // anyway and place a label there.
        paint.setColor(Color.argb(0, 255, 0, 0));
        float w = getBounds().width();
        float h = getBounds().height();
        canvas.drawRect(w / 4, h / 4, w * 3 / 4, h * 3 / 4, paint);
      }
      @Override public void setAlpha(int alpha) { }
      @Override public void setColorFilter(ColorFilter cf) { }
      @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    };
    LabeledDrawable labeled = new LabeledDrawable(marked, new TextLabel(new Paint(), "Hi"));
    assertEquals(1, labeled.getLabels().size());
    // Label bounds are fractions of the drawable: the rectangle's right edge at three quarters
    // gives 0.75.
    assertEquals(0.75f, labeled.getLabels().get(0).bounds.right, 0.001f);
    // The label paint takes the rectangle's colour with full alpha, which is Color.RED.
    assertEquals(Color.RED, labeled.getLabels().get(0).paint.getColor());

    Bitmap bitmap = render(labeled, 200, 200);
    boolean redInside = false;
    // Scans the middle row inside the rectangle for at least one red pixel of label text, while x
    // 20, outside it, stays transparent.
    for (int x = 50; x < 150; x++) {
      redInside |= bitmap.getPixel(x, 100) == Color.RED;
    }
    assertTrue(redInside);
    assertEquals(0, bitmap.getPixel(20, 100));
  }

  @Test
  public void ratingBarDrawsElevenCellsAndFillsTheRating() {
    RatingBarDrawable bar = new RatingBarDrawable(context);
    bar.setRating(5);
    Bitmap bitmap = render(bar, 330, 60);
    // Ten dividers 30 px apart make eleven cells; only cell 5 (x 150 to 180) is filled.
    for (int i = 1; i <= 10; i++) {
      assertEquals(0xFFB4B4B4, bitmap.getPixel(30 * i, 8));
    }
    // x 155 lies in cell 5, which is filled; x 125 lies in cell 4, which stays transparent.
    assertEquals(0xFF58A700, bitmap.getPixel(155, 8));
    assertEquals(0, bitmap.getPixel(125, 8));
  }

  @Test
  public void ratingBarRejectsRatingsOutsideZeroToTen() {
    RatingBarDrawable bar = new RatingBarDrawable(context);
    // The edge value 10 and null are accepted without an exception.
    bar.setRating(10);
    bar.setRating(null);
    for (int rating : new int[]{-1, 11}) {
      try {
        // Values just outside 0 to 10 must throw IllegalArgumentException; fail runs only if
        // setRating returns normally.
        bar.setRating(rating);
        fail("accepted " + rating);
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test
  public void backgroundTintMultipliesAttributeColor() {
    View view = new View(context);
    view.setBackground(new ColorDrawable(Color.WHITE));
    // Multiplying white, 255 in every channel, by #00FF00 gives #00FF00, so the background renders
    // pure green.
    BackgroundTint.applyColorFromAttributes(view, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.coloredBackground, "#00FF00").build());
    assertEquals(Color.GREEN, render(view.getBackground(), 4, 4).getPixel(2, 2));

    // Without the attribute the tint is white, which leaves the background as it is.
    View plain = new View(context);
    plain.setBackground(new ColorDrawable(Color.BLUE));
    BackgroundTint.applyColorFromAttributes(plain, Robolectric.buildAttributeSet().build());
    assertEquals(Color.BLUE, render(plain.getBackground(), 4, 4).getPixel(2, 2));
  }
}
