/*
 * Thin wrapper over a Resources object; getResources hands back the same instance.
 */
package com.duolingo.testcenter.support;

import android.content.res.Resources;

/**
 * Formats plural resources: the quantity picks the form by the resources' locale, and the
 * arguments fill its format.
 */
public class PluralFormatter {
  private final Resources resources;

  public PluralFormatter(Resources resources) {
    this.resources = resources;
  }

  public Resources getResources() {
    return resources;
  }

  public String getQuantityString(int id, int quantity, Object... formatArgs) {
    // quantity only picks the form; it appears in the text only if it is also passed in
    // formatArgs.
    return resources.getQuantityString(id, quantity, formatArgs);
  }
}
