package com.duolingo.testcenter.login.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

/**
 * A {@link PlusBaseFragment} backed by a {@link GoogleApiClient} with the Plus API.
 *
 * Needs to be used from an Activity that implements {@link PlusClientListener}.
 */
public final class PlusClientFragment extends PlusBaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Each entry becomes a Scope on the client in createClient.
     */
    public static final String scopes[] = new String[] {
            "https://www.googleapis.com/auth/plus.login",
            "email"
    };

    private GoogleApiClient client;

    /**
     * @return An instance of this fragment to facilitate communication with
     * the calling activity
     */
    public static PlusClientFragment newInstance() {
        return new PlusClientFragment();
    }

    @Override
    public PlusClient createClient() {
        // Built on the application context, so the client keeps no reference to the activity. This
        // fragment is both the connection and the failure callback.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
                getActivity().getApplicationContext(), this, this);

        builder.addApi(Plus.API);
        for (String s : scopes) {
            builder.addScope(new Scope(s));
        }

        // The raw client is kept for signOut, which needs clearDefaultAccountAndReconnect, a call
        // PlusClient does not expose.
        this.client = builder.build();
        return new PlusApiWrapper(this.client);
    }

    @Override
    public void signOut() {
        // Does nothing when the client is not connected. The pending state is cleared before the
        // client reconnects.
        if (client.isConnected()) {
            pendingAccount = null;
            pendingRequest = -1;
            client.clearDefaultAccountAndReconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
