/*
 * Copies the parts of java.net.HttpCookie that the store needs into a class Gson can rebuild.
 * parse converts header values. domainMatches and hasExpired are the tests the store applies
 * before it keeps or sends a cookie.
 */
package com.duolingo.testcenter.networking.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A cookie as received in a Set-Cookie header. Plain fields, so Gson can store it.
 */
public class HttpCookie {

    private String name;
    private String value;
    private String domain;
    private String path;
    /** Seconds the cookie lives after whenCreated; -1 for a session cookie. */
    private long maxAge = -1;
    private boolean secure;
    /**
     * Epoch milliseconds set by the constructor. A cookie rebuilt from saved JSON gets the saved
     * value back, so its age counts across launches.
     */
    private long whenCreated;

    public HttpCookie(String name, String value) {
        this.name = name;
        this.value = value;
        this.whenCreated = System.currentTimeMillis();
    }

    /**
     * Parses the cookies of one Set-Cookie header.
     */
    public static List<HttpCookie> parse(String header) {
        List<HttpCookie> cookies = new ArrayList<>();
        // java.net.HttpCookie.parse returns a list because one header may carry several cookies.
        // It throws IllegalArgumentException on a malformed header, and CookieManager catches
        // that.
        for (java.net.HttpCookie parsed : java.net.HttpCookie.parse(header)) {
            HttpCookie cookie = new HttpCookie(parsed.getName(), parsed.getValue());
            cookie.domain = parsed.getDomain();
            cookie.path = parsed.getPath();
            // getMaxAge gives -1 when the header set no lifetime, which matches the session-cookie
            // value here. A value of 0 makes the cookie expired at once.
            cookie.maxAge = parsed.getMaxAge();
            cookie.secure = parsed.getSecure();
            cookies.add(cookie);
        }
        return cookies;
    }

    /**
     * Whether a host name falls within a cookie domain: the same name, or a domain that starts
     * with a dot and holds an inner dot (".example.com") for that name and every name under it.
     */
    public static boolean domainMatches(String domain, String host) {
        if (domain == null || host == null) {
            return false;
        }
        String d = domain.toLowerCase(Locale.US);
        String h = host.toLowerCase(Locale.US);
        if (d.equals(h)) {
            return true;
        }
        return d.startsWith(".") && d.indexOf('.', 1) > 0
                && (h.endsWith(d) || h.equals(d.substring(1)));
    }

    public boolean hasExpired() {
        // For example, maxAge 60 set at time T expires at T + 60,000 ms. A session cookie (-1)
        // never expires by this test.
        return maxAge >= 0 && System.currentTimeMillis() >= whenCreated + maxAge * 1000;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getSecure() {
        return secure;
    }
}
