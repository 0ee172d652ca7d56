// Stand-in: the Google+ API entry points: the signed-in account's name and profile, read from the
// connected GoogleApiClient stand-in.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Object API = new Object();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        /** The connected account's profile, or null when the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            // This person carries no profile data, unlike Google+, whose person gives the user's
            // name, image and other fields.
            return client.isConnected() ? new Person() { } : null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
