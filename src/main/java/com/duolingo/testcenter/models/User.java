package com.duolingo.testcenter.models;

/**
 * The signed-in account.
 */
public class User {
    private long id;

    public long getId() {
        return id;
    }
}
