/*
 * With no setters or constructor, id and email are set only by deserialization; when absent, they
 * read 0 and null.
 */
package com.duolingo.testcenter.models;

/**
 * The signed-in user, as the server sends it.
 */
public class User {

    private long id;
    private String email;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
