// Stand-in: Play services' API client. It connects to the one Google account that the system
// property "testcenter.google.account" names (the device's account); with none set, a connection
// fails with SIGN_IN_REQUIRED. Callbacks arrive on the main thread, as from Play services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    /** System property naming the device's Google account. */
    public static final String ACCOUNT_PROPERTY = "testcenter.google.account";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks,
                       OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /**
         * The API is ignored, so a client gives the same account whatever APIs are added, whereas
         * Play services connects only the APIs added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        /**
         * The scope is ignored too, while Play services asks the user to consent to each scope
         * added.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private String accountName;
    private boolean connecting;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (connecting || accountName != null) {
            return;
        }
        connecting = true;
        handler.post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            String account = System.getProperty(ACCOUNT_PROPERTY, "");
            if (account.isEmpty()) {
                failedListener.onConnectionFailed(
                        new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            } else {
                accountName = account;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Forgets the chosen account and connects again (to the device's account). */
    public void clearDefaultAccountAndReconnect() {
        disconnect();
        connect();
    }

    /** The connected account's name, or null when not connected. */
    public String getAccountName() {
        return accountName;
    }
}
