/*
 * Fetches an OAuth2 access token for a named account on a background thread. It hands the token,
 * with the caller's Person, to a TokenCallback on the UI thread. doInBackground calls fetchToken,
 * and onPostExecute passes the result to deliverToken. The callback is held weakly, so a pending
 * task does not keep it alive. If the callback has been collected, the token is dropped.
 */
package com.duolingo.testcenter.login;

import android.content.Context;
import android.os.AsyncTask;

import com.duolingo.testcenter.DuoApplication;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.model.people.Person;

import timber.log.Timber;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class GoogleTokenTask extends AsyncTask<Void, Void, String> {
    private String accountName;
    private Person person;
    private WeakReference<TokenCallback> listenerRef;

    private GoogleTokenTask() {

    }

    public GoogleTokenTask(String accountName, Person person, TokenCallback listener) {
        this.accountName = accountName;
        this.person = person;
        this.listenerRef = new WeakReference<TokenCallback>(listener);
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchToken();
    }

    @Override
    protected void onPostExecute(String token) {
        deliverToken(token);
    }

    protected String fetchToken() {
        // This stays empty when any of the caught exceptions occurs, so on failure the callback
        // receives an empty string rather than null.
        String token = "";

        try {
            final String scope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
            final Context appContext = DuoApplication.getInstance().getApplicationContext();
            // getToken blocks on network and account access, which is why it runs from
            // doInBackground and not on the UI thread.
            token = GoogleAuthUtil.getToken(appContext, accountName, scope);
        } catch (UserRecoverableAuthException e) {
            Timber.e(e, "G+ token task failed");
        } catch (IOException e) {
            Timber.e(e, "G+ token task failed");
        } catch (GoogleAuthException e) {
            Timber.e(e, "G+ token task failed");
        } catch (IllegalArgumentException e) {
            Timber.e(e, "G+ token task failed");
        } catch (NullPointerException e) {
            Timber.e(e, "G+ token task failed");
        }

        return token;
    }

    protected void deliverToken(final String token) {
        Timber.d("G+ token retrieved: %s", accountName);

        // This is null once the callback has been garbage-collected; in that case nothing is
        // delivered.
        final TokenCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onTokenReceived(accountName, person, token);
        }
    }
}
