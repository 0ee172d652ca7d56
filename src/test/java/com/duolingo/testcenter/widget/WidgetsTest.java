/*
 * Draws and measures three app widgets under Robolectric with native graphics and checks what they
 * show: the colours of page-dot pixels, the fonts and fitted text size of the auto-scaling text
 * view, and the item count and prompt row of the hint spinner adapter. Each test builds its widget
 * straight from the application context, with no activity or shared state.
 */
package com.duolingo.testcenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.typeface.FontLoader;
import com.duolingo.testcenter.typeface.widget.DuoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void pageDotsBlendFromHighlightToEndColor() {
    // Three dots of diameter 25 centred at 12.5, 50 and 87.5; the highlight is on the first.
    PageDotsShape shape = new PageDotsShape(Color.RED, Color.BLUE, 3, 2, 0);
    // Sizes the shape to the 100x25 bitmap it draws into; the pixels read below sit at the dot
    // centres.
    shape.resize(100, 25);
    Bitmap bitmap = Bitmap.createBitmap(100, 25, Bitmap.Config.ARGB_8888);
    shape.draw(new Canvas(bitmap), new Paint());
    assertEquals(Color.RED, bitmap.getPixel(12, 12));
    // The middle dot is halfway from red to blue, so its red and blue channels are each about half
    // of 255, 128.
    assertEquals(Color.rgb(128, 0, 128), bitmap.getPixel(50, 12));
    assertEquals(Color.BLUE, bitmap.getPixel(87, 12));
  }

  @Test
  public void duoTextViewUsesAppFontsAndFitsTextToItsBox() {
    // Auto-scaling is on with a 200 px ceiling, above the 100 px box, so the box is what limits
    // the size.
    DuoTextView view = new DuoTextView(context, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.autoScaleText, "true")
        .addAttribute(R.attr.autoScaleMaxTextSize, "200px").build());
    // The asset fonts load (a failed load would give null here).
    assertSame(FontLoader.loadTypeface(context, "fonts/MuseoSansRounded-300.otf"),
        view.getTypeface());
    // Asking for bold switches to the 700 weight font instead of keeping the 300 one.
    view.setTypeface(Typeface.DEFAULT_BOLD);
    assertSame(FontLoader.loadTypeface(context, "fonts/MuseoSansRounded-700.otf"),
        view.getTypeface());

    view.setLayoutParams(new ViewGroup.LayoutParams(300, 100));
    view.setText("Fit this text");
    int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
    // Exact 300x100 bounds trigger the fit; the size must land between 20 and 100 and the laid-out
    // text stay within 100 px of height.
    view.measure(spec, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    float fitted = view.getTextSize();
    assertTrue("fitted " + fitted, fitted > 20 && fitted < 100);
    assertTrue(view.getLayout().getHeight() <= 100);

    // Empty text is not fitted: the size stays.
    view.setText("");
    view.measure(spec, View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
    assertEquals(fitted, view.getTextSize(), 0f);
  }

  @Test
  public void hintSpinnerAdapterHidesPrompt() {
    // Two items plus a prompt; the prompt counts only while shown.
    HintSpinnerAdapter<String> adapter = new HintSpinnerAdapter<>(context,
        android.R.layout.simple_list_item_1, android.R.id.text1, Arrays.asList("a", "b"), "Pick");
    assertEquals(2, adapter.getCount());
    adapter.setShowPrompt(true);
    assertEquals(3, adapter.getCount());
    // The prompt takes the position after the items, index 2, with empty text and the prompt as
    // its hint.
    TextView prompt = (TextView) adapter.getView(2, null, null);
    assertEquals("", prompt.getText().toString());
    assertEquals("Pick", prompt.getHint().toString());
  }
}
