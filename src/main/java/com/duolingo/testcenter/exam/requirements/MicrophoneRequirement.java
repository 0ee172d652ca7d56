/*
 * Checks once, at construction, whether the package manager reports a microphone feature, which
 * isMet then returns; in debug builds a stored override replaces the result.
 */
package com.duolingo.testcenter.exam.requirements;

import android.content.Context;
import android.content.pm.PackageManager;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.config.DuoConfig;

public class MicrophoneRequirement extends BaseRequirement {
  private boolean available;

  public MicrophoneRequirement(Context context) {
    super(context, "Microphone");

    PackageManager packageManager = context.getPackageManager();
    // A missing package manager counts as no microphone.
    available = packageManager != null &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    if (DuoConfig.BUILD_TARGET == DuoConfig.BuildTarget.DEBUG && getDebugOverride() != null) {
      // The match is case-sensitive: only "yes" passes, and anything else, such as "Yes", fails.
      available = getDebugOverride().equals("yes");
    }
  }

  @Override
  public boolean isMet() {
    return available;
  }

  @Override
  public int getRawResId(Context context) {
    return R.raw.cw_microphone;
  }

  @Override
  public CharSequence getDescription(Context context) {
    return context.getResources().getString(R.string.exam_requirement_microphone);
  }
}
