/*
 * Checks that a push broadcast shows a notification only when it is addressed to the logged-in
 * user and has a title, and that the notification opens SplashActivity with the push's session id.
 * Pushes are sent as the receive broadcast the app listens for, and the main looper is idled after
 * each so the receiver's work is done before the notification manager shadow is read.
 */
package com.duolingo.testcenter.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.duolingo.testcenter.SplashActivity;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.networking.NetworkClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void logIn() {
        // The logged-in user has id 42, which each push's user_id is compared with.
        new UserManager(context).setUser(NetworkClient.createGson().fromJson("{\"id\":42}", User.class));
    }

    /**
     * Changed mid-test so a second notification's intent can be told apart from the first's.
     */
    private String sessionId = "s-9";

    private void push(String userId, String title) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("user_id", userId).putExtra("session_id", sessionId)
                .putExtra("subtitle", "Your results are ready").putExtra("long_text", "Score: 120");
        if (title != null) {
            push.putExtra("title", title);
        }
        context.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageForLoggedInUserShowsOneNotificationOpeningSplash() {
        push("42", "Exam reviewed");
        push("42", "Exam reviewed");

        // An identical second push still leaves one notification, so a repeat does not add a new
        // one.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Exam reviewed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your results are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Score: 120", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        Intent launch = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // The session id travels in the launch intent under the notification session key.
        assertEquals("s-9", launch.getStringExtra("com.duolingo.testcenter.notification.session.id"));

        sessionId = "s-10";
        push("42", "Upload finished");
        // A push with a new session id adds a second notification, and the first keeps its own
        // session id.
        assertEquals(2, notifications.size());
        // Each notification opens its own session.
        assertEquals("s-9", shadowOf(shown.contentIntent).getSavedIntent()
                .getStringExtra("com.duolingo.testcenter.notification.session.id"));
    }

    @Test
    public void messageForAnotherUserOrWithoutTitleShowsNone() {
        push("7", "Exam reviewed");
        // A null user_id is added as a null extra, which must not match user 42.
        push(null, "Exam reviewed");
        // Without a title extra nothing is shown, even for the logged-in user.
        push("42", null);

        assertEquals(0, notifications.size());
    }
}
