/*
 * Decides once, at construction, whether the device has at least one camera reported by
 * CameraUtils and also the front-facing camera feature; debug builds can override the result with
 * a stored string.
 */
package com.duolingo.testcenter.exam.requirements;

import android.content.Context;
import android.content.pm.PackageManager;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.support.CameraUtils;

public class CameraRequirement extends BaseRequirement {
  private boolean available;

  public CameraRequirement(Context context) {
    super(context, "Camera");

    PackageManager packageManager = context.getPackageManager();
    boolean frontFacing = packageManager != null &&
                          packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

    int numCameras = CameraUtils.getCameras().size();
    // Both conditions are needed, so a device with only a rear camera fails.
    available = numCameras > 0 && frontFacing;
    if (DuoConfig.BUILD_TARGET == DuoConfig.BuildTarget.DEBUG && getDebugOverride() != null) {
      // Only the exact string "yes" passes; any other stored value fails.
      available = getDebugOverride().equals("yes");
    }
  }

  @Override
  public boolean isMet() {
    return available;
  }

  @Override
  public int getRawResId(Context context) {
    return R.raw.cw_camera;
  }

  @Override
  public CharSequence getDescription(Context context) {
    return context.getResources().getString(R.string.exam_requirement_camera);
  }
}
