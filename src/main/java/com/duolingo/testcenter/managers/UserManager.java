package com.duolingo.testcenter.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.networking.NetworkClient;

/**
 * Manages data related to the currently signed-in user.
 */
public class UserManager extends PreferencesManager {

    private static final String PREFS_KEY = "managed.user";

    private static Gson gson;

    private User user;

    /**
     * Create a new UserManager.
     * UserManager automatically tries to load data from previous sessions.
     *
     * @param context context for obtaining preferences
     */
    public UserManager(Context context) {
        super(context);
        gson = NetworkClient.createGson();
        loadUser();
    }

    @Override
    public String getPreferencesName() {
        return "com.duolingo.testcenter.managed.user";
    }

    private void saveUser(User user) {
        putString(PREFS_KEY, gson.toJson(user));
    }

    private void loadUser() {
        String userJson = getString(PREFS_KEY, null);

        if (userJson == null) {
            return;
        }

        // Unlike AbTestManager, a malformed saved value is not caught here. Gson's
        // JsonSyntaxException propagates out of the constructor.
        user = gson.fromJson(userJson, User.class);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        // setUser(null) saves the JSON text "null", which loads back as a null user.
        saveUser(user);
        this.user = user;
    }
}
