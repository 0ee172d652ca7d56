/*
 * Reads the sticky battery-changed broadcast once, in the constructor, and passes when the charge
 * is at least 25 percent or the device is charging or full. Debug builds can replace the measured
 * fraction with a stored percentage.
 */
package com.duolingo.testcenter.exam.requirements;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.support.PluralFormatterCache;
import timber.log.Timber;

public class BatteryRequirement extends BaseRequirement {
  private static final int MIN_BATTERY_LEVEL = 25;
  private float batteryLevel;
  private boolean charging;

  public BatteryRequirement(Context context) {
    super(context, "Battery");

    // Registering a null receiver just returns the last sticky battery broadcast without listening
    // for later updates.
    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                         status == BatteryManager.BATTERY_STATUS_FULL;
    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

    // Fraction of full charge, e.g. level 40 on scale 100 gives 0.4; the debug override is a
    // percentage, so "10" becomes 0.1.
    float battery = level / (float) scale;
    if (DuoConfig.BUILD_TARGET == DuoConfig.BuildTarget.DEBUG && getDebugOverride() != null) {
      battery = (Float.parseFloat(getDebugOverride())) / 100;
    }

    batteryLevel = battery;
    charging = isCharging;
    Timber.d("Battery states: [%s %s] %s -- %s", level, scale, batteryLevel, charging);
  }

  public boolean isMet() {
    // A fraction of 0.4 becomes 40, which meets the 25 minimum; charging passes at any level.
    return batteryLevel * 100 >= MIN_BATTERY_LEVEL || charging;
  }

  @Override
  public int getRawResId(Context context) {
    return R.raw.cw_battery;
  }

  public CharSequence getDescription(Context context) {
    return PluralFormatterCache
        .getFormatter(context.getResources())
        .getQuantityString(
            R.plurals.exam_requirement_battery,
            MIN_BATTERY_LEVEL, MIN_BATTERY_LEVEL);
  }
}
