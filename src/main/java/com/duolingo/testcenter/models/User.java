package com.duolingo.testcenter.models;

/**
 * The signed-in user, as the server sends it.
 */
public class User {

    private long id;

    public long getId() {
        return id;
    }
}
