/*
 * Reports whether Google Play Services, and separately its cloud-messaging classes, can be used,
 * returning false rather than failing when the classes are absent.
 */
package com.duolingo.testcenter.support;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Uses reflection to check that the Play Services classes are present before querying them.
 */
public class PlayServicesChecker {

  public static boolean isPlayServicesAvailable(Context context) {
    try {
      Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
      Class.forName("com.google.android.gms.common.ConnectionResult");

      return ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    } catch (Throwable t) {
      return false;
    }
  }

  public static boolean isGcmAvailable(Context context) {
    try {
      Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
      // GCM needs its own class plus working Play Services.
      return isPlayServicesAvailable(context);
    } catch (Throwable t) {
      return false;
    }
  }
}
