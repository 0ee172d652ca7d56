/*
 * A Result subclass that carries either the six login fields of an account or an error.
 */
package com.duolingo.testcenter.login;

import com.duolingo.testcenter.results.Result;

/**
 * Result holding the account data of a login, or the error that stopped it.
 */
class AuthData extends Result {
    public final String accountId;
    public final String name;
    public final String email;
    public final String photoUrl;
    public final String token;
    public final String refreshToken;

    public AuthData(Throwable error) {
        // Delegating with all nulls leaves every account field null in the error case, so callers
        // must check error before reading them.
        this(null, null, null, null, null, null);
        this.error = error;
    }

    public AuthData(String accountId, String name, String email, String photoUrl, String token, String refreshToken) {
        super();
        this.accountId = accountId;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.token = token;
        this.refreshToken = refreshToken;
    }
}
