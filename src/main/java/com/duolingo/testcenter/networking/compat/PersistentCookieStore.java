/*
 * Holds the cookie list in memory and mirrors it as one JSON string under PREFS_KEY. The
 * constructor loads that string, and every change rewrites it whole. add fills in a default domain
 * and path and replaces any cookie with the same name, domain and path. get filters by expiry,
 * domain, path and scheme. add, get and removeAll are synchronized on the store.
 */
package com.duolingo.testcenter.networking.compat;

import android.content.Context;

import com.duolingo.testcenter.managers.PreferencesManager;
import com.duolingo.testcenter.networking.NetworkClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cookie store kept in preferences, so cookies last across launches.
 */
public class PersistentCookieStore extends PreferencesManager {

    private static final String PREFS_KEY = "cookies";

    private final Gson gson = NetworkClient.createGson();
    private final List<HttpCookie> cookies = new ArrayList<>();

    public PersistentCookieStore(Context context) {
        super(context);
        // With nothing saved yet, the store starts empty.
        String json = getString(PREFS_KEY, null);
        if (json != null) {
            cookies.addAll(gson.<List<HttpCookie>>fromJson(json,
                    new TypeToken<List<HttpCookie>>() {}.getType()));
        }
    }

    @Override
    public String getPreferencesName() {
        return "com.duolingo.testcenter.cookies";
    }

    /**
     * Keeps a cookie received from uri, in place of the one with the same name, domain and path.
     */
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A cookie without a domain is bound to the exact host that set it.
        if (cookie.getDomain() == null) {
            cookie.setDomain(uri.getHost());
        }
        if (cookie.getPath() == null) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            int slash = path.lastIndexOf('/');
            // The default path is the request path up to its last slash. For example, "/api/login"
            // gives "/api", while "/login", an empty path or a null path gives "/".
            cookie.setPath(slash <= 0 ? "/" : path.substring(0, slash));
        }
        Iterator<HttpCookie> it = cookies.iterator();
        while (it.hasNext()) {
            HttpCookie old = it.next();
            // Identity is the exact name, the domain ignoring case, and the exact path. Every
            // stored cookie passed through this method, so its domain and path are set.
            if (old.getName().equals(cookie.getName())
                    && old.getDomain().equalsIgnoreCase(cookie.getDomain())
                    && old.getPath().equals(cookie.getPath())) {
                it.remove();
            }
        }
        // An expired cookie, for example one with Max-Age=0, only removes the cookie it matches.
        // That is how a server deletes a cookie.
        if (!cookie.hasExpired()) {
            cookies.add(cookie);
        }
        save();
    }

    /**
     * @return the unexpired cookies to send with a request to uri
     */
    public synchronized List<HttpCookie> get(URI uri) {
        // An empty or missing request path counts as "/".
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        boolean https = "https".equalsIgnoreCase(uri.getScheme());
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie cookie : cookies) {
            String cookiePath = cookie.getPath();
            // A cookie path matches itself and anything below it. For example, "/api" matches
            // "/api" and "/api/x" but not "/apix", and "/" matches every path.
            boolean pathMatches = path.equals(cookiePath)
                    || path.startsWith(cookiePath.endsWith("/") ? cookiePath : cookiePath + "/");
            // Expired cookies stay in the list until they are replaced, but they are never
            // returned. Secure cookies are returned only for https.
            if (!cookie.hasExpired() && HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())
                    && pathMatches && (https || !cookie.getSecure())) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized boolean removeAll() {
        // Reports whether anything was there, and saves the empty list either way.
        boolean removed = !cookies.isEmpty();
        cookies.clear();
        save();
        return removed;
    }

    private void save() {
        putString(PREFS_KEY, gson.toJson(cookies));
    }
}
