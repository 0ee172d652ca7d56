/*
 * Callback contract for hosts told when a connected PlusClient is ready.
 */
package com.duolingo.testcenter.login.plus;

public interface PlusClientListener {
    public void onPlusClientReady(PlusClient client);
}
