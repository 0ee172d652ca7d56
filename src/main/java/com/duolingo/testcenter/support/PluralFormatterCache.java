/*
 * Keeps one static PluralFormatter, rebuilt whenever a different Resources instance, compared by
 * identity, is passed.
 */
package com.duolingo.testcenter.support;

import android.content.res.Resources;

public class PluralFormatterCache {
  private static PluralFormatter cache;

  public static PluralFormatter getFormatter(Resources resources) {
    if((cache == null) || (resources != cache.getResources())) {
      cache = new PluralFormatter(resources);
    }

    return cache;
  }
}
