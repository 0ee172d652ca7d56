/*
 * Passes the extras of each received broadcast to NotificationHelper.
 */
package com.duolingo.testcenter.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives pushed messages (the manifest's push intent) and shows each as a notification.
 */
public class PushReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle data = intent.getExtras();
    // An intent with no extras gives null here and shows nothing.
    if (data != null) {
      NotificationHelper.showNotification(context, data);
    }
  }
}
