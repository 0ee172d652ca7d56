package com.duolingo.testcenter.login.plus;

import com.google.android.gms.plus.model.people.Person;

/**
 * An interface that defines the functions of {@link com.google.android.gms.common.api.GoogleApiClient}
 * which are needed in this package.
 */
public interface PlusClient {
    /**
     * Only the calls this package uses; PlusApiWrapper implements them over GoogleApiClient.
     */
    public Person getPerson();

    public String getAccountName();

    public boolean isConnected();

    public boolean isConnecting();

    public void connect();

    public void disconnect();
}
