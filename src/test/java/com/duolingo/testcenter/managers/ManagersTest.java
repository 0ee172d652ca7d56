/*
 * Checks that UserManager, AbTestManager and GcmManager keep their data in SharedPreferences. Each
 * value is written by one manager instance and read by a fresh one, so only saved state can carry
 * it over. Two tests write to the preference files directly, by file name and key, to set up
 * states the managers must handle.
 */
package com.duolingo.testcenter.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.networking.NetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void userIsSavedAndReloaded() {
        // Parsed with the app's own Gson setup so the User matches what the network layer
        // produces.
        User user = NetworkClient.createGson().fromJson("{\"id\":42}", User.class);
        new UserManager(context).setUser(user);
        assertEquals(42, new UserManager(context).getUser().getId());
    }

    @Test
    public void abTestsAreSavedAndReloaded() {
        new AbTestManager(context).setValues(Collections.<String, Object>singletonMap("x", "b"));
        assertEquals("b", new AbTestManager(context).getValues().get("x"));
    }

    @Test
    public void unparsableAbTestsAreDropped() {
        // Stores text that isn't JSON under the key AbTestManager reads.
        prefs("com.duolingo.testcenter.managed.abtests").edit()
                .putString("managed.abtests", "not json").commit();
        assertNull(new AbTestManager(context).getValues());
        // Reading the unparsable value yields null and also removes it from storage.
        assertNull(prefs("com.duolingo.testcenter.managed.abtests")
                .getString("managed.abtests", null));
    }

    @Test
    public void gcmRegistrationClearedOnNewAppVersion() {
        SharedPreferences gcm = prefs("com.duolingo.testcenter.gcm.preferences");
        gcm.edit().putString("gcm.app.version", "1").putString("gcm.registration.id", "r1").commit();
        // The registration id saved under version "1" is returned, so that version is expected to
        // match the current one.
        assertEquals("r1", new GcmManager(context).getRegistrationId());
        gcm.edit().putString("gcm.app.version", "0").commit();
        // After a different saved version, getRegistrationId returns an empty string and records
        // the current version, "1", again.
        assertEquals("", new GcmManager(context).getRegistrationId());
        assertEquals("1", gcm.getString("gcm.app.version", null));
    }
}
