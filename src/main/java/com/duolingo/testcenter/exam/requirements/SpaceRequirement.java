/*
 * Measures free space in the app's files directory once, at construction, and passes when it
 * exceeds about 30 MiB; debug builds can substitute a stored megabyte count. It also derives the
 * megabyte figure shown in the plural description, clamped to a display range.
 */
package com.duolingo.testcenter.exam.requirements;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.support.PluralFormatterCache;
import timber.log.Timber;

public class SpaceRequirement extends BaseRequirement {
  /**
   * 30 × 1024 × 1024 = 31,457,280 bytes; the comparison below is strict, so exactly this much free
   * space fails.
   */
  private static final long APPROX_FILE_SIZE = 1024L * 1024L * 30L; // 30MB
  private static final int DISPLAY_COUNT_MIN = 20;
  private static final int DISPLAY_COUNT_MAX = 100;

  private boolean enoughSpace;
  private int displayCount;

  public SpaceRequirement(Context context) {
    super(context, "Space");

    StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
    long freeSpace = getAvailableBytes(stat);

    if (DuoConfig.BUILD_TARGET == DuoConfig.BuildTarget.DEBUG && getDebugOverride() != null) {
      // The override is in MiB, so "50" becomes 52,428,800 bytes.
      freeSpace = Long.parseLong(getDebugOverride()) * 1024L * 1024L;
    }

    enoughSpace = APPROX_FILE_SIZE < freeSpace;

    // Rounds up by adding one: 30 becomes 31, which lies within 20..100 and is shown unchanged.
    long approxFileSizeMB = (APPROX_FILE_SIZE / (1024L * 1024L)) + 1;
    displayCount = (int) Math.min(Math.max(approxFileSizeMB, DISPLAY_COUNT_MIN), DISPLAY_COUNT_MAX);
    Timber.d("Space -- free: %s -- needed: %s", freeSpace, APPROX_FILE_SIZE);
  }

  @Override
  public boolean isMet() {
    return enoughSpace;
  }

  @Override
  public int getRawResId(Context context) {
    return R.raw.cw_harddrive;
  }

  @Override
  public CharSequence getDescription(Context context) {
    return PluralFormatterCache
        .getFormatter(context.getResources())
        .getQuantityString(
            R.plurals.exam_requirement_space,
            displayCount, displayCount);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private long getAvailableBytes(StatFs stat) {
    long freeSpace;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      freeSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    } else {
      // Casts to long before multiplying so large volumes don't overflow int.
      freeSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    return freeSpace;
  }
}
