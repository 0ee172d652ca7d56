/*
 * Callback contract for receiving a fetched token with its account name and Person.
 */
package com.duolingo.testcenter.login;

import com.google.android.gms.plus.model.people.Person;

public interface TokenCallback {
    void onTokenReceived(String accountName, Person person, String token);
}
