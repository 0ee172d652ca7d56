/*
 * Robolectric tests of the login path that starts at SplashActivity: intro pager tracking, email
 * sign-up and sign-in, error messages, Google sign-in and skipping login for a stored user. A
 * login counts as successful when LoginActivity finishes, ExamOnboarding2Activity is started and
 * UserManager holds a User. A failure shows up as login_message text with no stored user. Emails
 * carry System.nanoTime() so each test uses an address not used before.
 */
package com.duolingo.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.networking.NetworkClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher and returns what it opens. */
    private Intent launchIntent() {
        // The splash screen decides where to go and starts that activity; the intent is read back
        // from Robolectric's record of started activities on the application shadow.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the launcher and the login it opens for a new user. */
    private Activity launch() {
        Intent next = launchIntent();
        // With no stored user, the splash must open LoginActivity; the login is then built from
        // that same intent.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Polls like ExamOnboarding2ActivityTest.waitFor but sleeps before each idle, so replies
     * arriving from other threads have time to be posted before the looper runs.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void submit(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.email_login_password)).setText(password);
        // Submits without idling; the empty-field error is checked right away, while server
        // replies need waitFor.
        activity.findViewById(R.id.email_login_submit).performClick();
    }

    private String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.login_message)).getText().toString();
    }

    private User storedUser() {
        return new UserManager(app).getUser();
    }

    private void waitForOnboarding(Activity activity) throws InterruptedException {
        // A successful login finishes the activity and starts ExamOnboarding2Activity.
        waitFor(activity::isFinishing);
        assertEquals(ExamOnboarding2Activity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private NetworkClient newClient() {
        // A fresh client on the same application shows whether the auth cookie was kept beyond the
        // instance that received it.
        return new NetworkClient(app, DuoConfig.HOST_TARGET, DuoConfig.BUILD_TARGET, NetworkClient.createGson());
    }

    @Test
    public void introShowsFourPagesWithDotsAndTracksEachFirstViewOnce() throws Exception {
        // The events list is shared and already holds earlier entries, so only those added after
        // "before" are counted.
        List<JSONObject> events = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").events;
        int before = events.size();
        Activity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.intro_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.intro_pager_indicator).isShown());
        ArrayList<View> welcome = new ArrayList<>();
        pager.findViewsWithText(welcome, app.getString(R.string.intro_welcome), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(welcome.get(0).isShown());
        // Page 0 is shown at launch, so visiting 1, 0, 2, 3, 1 must yield intro_0 to intro_3 once
        // each, in first-view order; the revisits of 0 and 1 add nothing.
        for (int page : new int[] {1, 0, 2, 3, 1}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (JSONObject event : events.subList(before, events.size())) {
            names.add(event.getString("event"));
        }
        assertEquals(Arrays.asList("intro_0", "intro_1", "intro_2", "intro_3"), names);
    }

    @Test
    public void signUpThenSignInWithPrefilledEmailKeepingAuthCookie() throws Exception {
        String email = "new" + System.nanoTime() + "@example.com";
        Activity activity = launch();
        activity.findViewById(R.id.login_get_started).performClick();
        submit(activity, email, "secret");
        waitForOnboarding(activity);
        long id = storedUser().getId();
        NetworkClient relaunched = newClient();
        // A new client sees the stored cookie; after clearCookies, no newer client has one.
        assertTrue(relaunched.hasAuthCookie());
        relaunched.clearCookies();
        assertFalse(newClient().hasAuthCookie());

        // Forgetting the stored user makes the splash open login again.
        new UserManager(app).setUser(null);
        activity = launch();
        activity.findViewById(R.id.login_get_started).performClick();
        // A second sign-up with the same email fails as taken, whatever the password, and stores
        // no user.
        submit(activity, email, "other");
        Activity signUp = activity;
        waitFor(() -> message(signUp).equals(app.getString(R.string.login_error_taken)));
        assertNull(storedUser());
        activity.findViewById(R.id.login_sign_in).performClick();
        // Switching to sign-in keeps the email already typed on the sign-up form.
        assertEquals(email, ((EditText) activity.findViewById(R.id.email_login_email)).getText().toString());
        submit(activity, email, "secret");
        waitForOnboarding(activity);
        // Signing in with the first password gives back the user id created at sign-up.
        assertEquals(id, storedUser().getId());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsErrorAndStoresNoUser() throws Exception {
        String email = "known" + System.nanoTime() + "@example.com";
        // Creates the account directly through the cert service and blocks for the reply; the
        // stored user is cleared next so the splash still opens login.
        DuoApplication.getInstance().getNetworkClient().getCertService()
                .login(email, "right", true).toBlocking().single();
        new UserManager(app).setUser(null);
        Activity activity = launch();
        activity.findViewById(R.id.login_sign_in).performClick();
        submit(activity, email, "");
        // The empty password is reported synchronously, so the message is already there after
        // submit.
        assertEquals(app.getString(R.string.login_error_empty), message(activity));
        submit(activity, email, "wrong");
        waitFor(() -> message(activity).equals(app.getString(R.string.login_error_password)));
        assertNull(storedUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void googleSignInNeedsTheConfiguredAccountAndStoresUser() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.login_get_started).performClick();
        activity.findViewById(R.id.social_login_google).performClick();
        // Waits for a dialog that exists, is showing and is not a ProgressDialog: the error shown
        // when no Google account is configured.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(storedUser());

        // The Google account comes from a system property, fresh on each run, and is cleared in
        // finally so later tests run without one.
        System.setProperty(GoogleApiClient.ACCOUNT_PROPERTY, "g" + System.nanoTime() + "@gmail.com");
        try {
            activity.findViewById(R.id.social_login_google).performClick();
            waitForOnboarding(activity);
            assertTrue(storedUser().getId() > 0);
        } finally {
            System.clearProperty(GoogleApiClient.ACCOUNT_PROPERTY);
        }
    }

    @Test
    public void relaunchWithStoredUserSkipsLogin() {
        // A stored user holding only id 7 is enough for the splash to skip login and go straight
        // to onboarding.
        new UserManager(app).setUser(NetworkClient.createGson().fromJson("{\"id\":7}", User.class));
        assertEquals(ExamOnboarding2Activity.class.getName(), launchIntent().getComponent().getClassName());
    }
}
