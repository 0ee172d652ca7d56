package com.duolingo.testcenter.login.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Wraps a {@link GoogleApiClient} and provides {@link PlusClient}
 * implementations using functionality from the {@link Plus}
 * framework.
 */
public class PlusApiWrapper implements PlusClient {
    /**
     * Every PlusClient method delegates straight to this client or to the Plus APIs using it.
     */
    private final GoogleApiClient client;

    /**
     * @param client The client object to wrap
     */
    public PlusApiWrapper(GoogleApiClient client) {
        this.client = client;
    }

    @Override
    public Person getPerson() {
        // Calls the Plus people API through the wrapped client.
        return Plus.PeopleApi.getCurrentPerson(client);
    }

    @Override
    public String getAccountName() {
        // Calls the Plus account API through the wrapped client.
        return Plus.AccountApi.getAccountName(client);
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return client.isConnecting();
    }

    @Override
    public void connect() {
        client.connect();
    }

    @Override
    public void disconnect() {
        client.disconnect();
    }
}
