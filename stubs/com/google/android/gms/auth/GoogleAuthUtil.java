// Stand-in: Play services' OAuth token source. It gives tokens only for the device's account (the
// system property GoogleApiClient.ACCOUNT_PROPERTY names it): "gtoken." followed by the account
// name in URL-safe Base64, which the exam server stand-in reads back.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new IllegalArgumentException("accountName is null");
        }
        if (!accountName.equals(System.getProperty(GoogleApiClient.ACCOUNT_PROPERTY))) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        // The scope is ignored, so every scope gets the same token, whereas Play services issues a
        // token for the scope asked.
        return "gtoken." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(accountName.getBytes(StandardCharsets.UTF_8));
    }
}
