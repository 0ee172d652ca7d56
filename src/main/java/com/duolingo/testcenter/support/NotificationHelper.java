/*
 * Turns a push payload Bundle into a system notification after checking that it has a title and
 * targets the signed-in user. buildNotification prepares the shared look and a tap action that
 * opens SplashActivity, carrying the session id when present; showNotification then adds the
 * payload's text and posts it under an id that lets a later message replace it.
 */
package com.duolingo.testcenter.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.SplashActivity;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import timber.log.Timber;

/**
 * Shows notifications for received push message payloads.
 */
public class NotificationHelper {

  public static void showNotification(Context context, Bundle data) {
    String title = data.getString("title");
    String text = data.getString("subtitle");
    String bigText = data.getString("long_text");
    String sessionId = data.getString("session_id");
    String userId = data.getString("user_id");

    // 0 means the payload gave no id; a derived one is computed below.
    int notificationId = data.getInt("notification_id", 0);
    Timber.d("Message recieved: %s", data);

    // Validate the payload
    if (title == null) {
      Timber.e("Message rejected, missing title");
      return;
    }

    // Check current user
    User currentUser = (new UserManager(context)).getUser();
    // With no user the id is empty, and a payload lacking user_id is always rejected because
    // equals(null) is false.
    String currentUserId = currentUser != null ? String.valueOf(currentUser.getId()) : "";
    if (!currentUserId.equals(userId)) {
      Timber.w("Message rejected, wrong user: %s != %s", currentUserId, userId);
      return;
    }

    if (notificationId == 0) {
      // Hashing "user|session|title" makes a repeat of the same message reuse the id and replace
      // the earlier notification instead of stacking.
      String notificationIdString = String.format("%s|%s|%s", userId, sessionId, title);
      notificationId = notificationIdString.hashCode();
    }

    NotificationCompat.Builder notification = buildNotification(context, sessionId);
    notification.setContentTitle(title);

    if (text != null) {
      notification.setContentText(text);
    }

    if (bigText != null) {
      // Long text is shown in the expanded view, while the subtitle stays as the collapsed line.
      notification.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
    }

    notification.build();

    NotificationManager notificationManager
        = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notificationId, notification.build());
  }

  private static NotificationCompat.Builder buildNotification(Context context, String sessionId) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    // setOnlyAlertOnce keeps a re-posted notification with the same id from sounding again, and
    // autoCancel dismisses it when tapped.
    builder.setDefaults(Notification.DEFAULT_SOUND)
        .setSmallIcon(R.drawable.ic_notification_white)
        .setColor(context.getResources().getColor(R.color.orange))
        .setLights(0x72C500, 300, 9000)
        .setOnlyAlertOnce(true)
        .setAutoCancel(true);

    Intent launchIntent = new Intent(context, SplashActivity.class);
    if (sessionId != null) {
      launchIntent.putExtra("com.duolingo.testcenter.notification.session.id", sessionId);
    }

    // The task stack holds only the launch intent, so the tap starts SplashActivity as the root.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addNextIntent(launchIntent);

    // The request code is the session's, so each session's notification keeps its own
    // PendingIntent; FLAG_UPDATE_CURRENT refreshes that session's extras.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
        sessionId != null ? sessionId.hashCode() : 0,
        PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setContentIntent(resultPendingIntent);

    return builder;
  }
}
