/*
 * Contract each exam precondition fulfils: a pass check, a raw resource and display text.
 */
package com.duolingo.testcenter.exam.requirements;

import android.content.Context;

public abstract class Requirement {
   public abstract int getRawResId(Context context);
   public abstract boolean isMet();
   public abstract CharSequence getDescription(Context context);
}
