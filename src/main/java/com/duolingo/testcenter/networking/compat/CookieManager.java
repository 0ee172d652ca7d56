/*
 * Bridges the java.net CookieHandler hooks to the persistent store. put reads each Set-Cookie
 * response header and stores the cookies that pass the domain check and the policy. get turns the
 * store's matching cookies into a single Cookie request header. An HTTP connection that uses this
 * handler calls put after each response and get before each request.
 */
package com.duolingo.testcenter.networking.compat;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that responses set in a {@link PersistentCookieStore} and sends them back
 * with the requests they match.
 */
public class CookieManager extends CookieHandler {

    private final PersistentCookieStore store;
    private final CookiePolicy policy;

    public CookieManager(PersistentCookieStore store, CookiePolicy policy) {
        this.store = store;
        this.policy = policy;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        // Joins the name=value pairs with "; ". For example, cookies a=1 and b=2 give "a=1; b=2",
        // and attributes such as path or domain are never sent.
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : store.get(uri)) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        // When no cookie matches, no Cookie header is sent at all, rather than an empty one.
        if (header.length() == 0) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(header.toString()));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            // Only Set-Cookie, in any letter case, is read. The status-line entry has a null key,
            // so equalsIgnoreCase fails for it and it is skipped as well.
            if (!"Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String value : entry.getValue()) {
                List<HttpCookie> cookies;
                try {
                    // A value that cannot be parsed is dropped on its own, and the other values
                    // and headers are still read.
                    cookies = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie cookie : cookies) {
                    // A server may only set cookies for its own domain.
                    boolean ownDomain = cookie.getDomain() == null
                            || HttpCookie.domainMatches(cookie.getDomain(), uri.getHost());
                    // A cookie without a domain passes the check here, and the store then gives it
                    // the request's host.
                    if (ownDomain && policy.shouldAccept(uri, cookie)) {
                        store.add(uri, cookie);
                    }
                }
            }
        }
    }
}
