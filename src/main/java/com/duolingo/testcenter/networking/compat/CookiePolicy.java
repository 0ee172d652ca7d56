/*
 * Strategy for filtering cookies that CookieManager has already domain-checked.
 */
package com.duolingo.testcenter.networking.compat;

import java.net.URI;

/**
 * Decides which received cookies a {@link CookieManager} keeps.
 */
public interface CookiePolicy {

    /**
     * Keeps every cookie that reaches it. Only the manager's own domain check then limits what is
     * stored.
     */
    CookiePolicy ACCEPT_ALL = new CookiePolicy() {
        @Override
        public boolean shouldAccept(URI uri, HttpCookie cookie) {
            return true;
        }
    };

    boolean shouldAccept(URI uri, HttpCookie cookie);
}
