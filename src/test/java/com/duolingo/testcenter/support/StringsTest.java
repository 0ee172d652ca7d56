/*
 * Checks LocalizedStrings.formatWithResources, where a true flag marks an argument as a string
 * resource name to resolve before formatting, and PluralFormatterCache, which hands back one
 * formatter per Resources that picks plural forms by quantity.
 */
package com.duolingo.testcenter.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.duolingo.testcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void formatWithResourcesResolvesNestedNames() {
    // The ||adj|| marker looks up language_en_adj first, then falls back to language_en.
    String text = LocalizedStrings.formatWithResources(context,
        "%1$s||adj|| sentence, %2$s times", new Object[]{"language_en", 3},
        new boolean[]{true, false});
    // The second argument is flagged false, so it is formatted as the number 3.
    assertEquals("English sentence, 3 times", text);
  }

  @Test
  public void formatWithResourcesPrintsNullForMissingName() {
    String text = LocalizedStrings.formatWithResources(context, "Listen in %1$s",
        new Object[]{"language_xx"}, new boolean[]{true});
    // An unresolvable name formats as "null" instead of throwing.
    assertEquals("Listen in null", text);
  }

  @Test
  public void pluralFormatterPicksFormByQuantity() {
    PluralFormatter formatter = PluralFormatterCache.getFormatter(context.getResources());
    // The same Resources yields the same formatter object.
    assertSame(formatter, PluralFormatterCache.getFormatter(context.getResources()));
    assertEquals("Play (1 replay left)", formatter.getQuantityString(
        R.plurals.challenge_listen_play_button_limited, 1, 1));
    // Quantity 2 picks the plural form, and the HTML bold tags stay in the returned text.
    assertEquals("We will email your result to <b>a@b.c</b> within <b>2 hours</b>.",
        formatter.getQuantityString(R.plurals.offboarding_review_has_email, 2, "a@b.c", 2));
  }
}
