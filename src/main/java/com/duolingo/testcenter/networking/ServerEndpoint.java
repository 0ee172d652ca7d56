package com.duolingo.testcenter.networking;

import retrofit.Endpoint;

/**
 * Provides a {@link Endpoint} to a server.
 */
public class ServerEndpoint implements Endpoint {

    /**
     * Set once in the constructor with no setters, so an adapter built on this endpoint keeps the
     * same URL and name.
     */
    private String url;
    private String name;

    /**
     * Creates a {@link Endpoint} from a URL to the server and a name.
     *
     * @param url The URL that this {@link Endpoint} points to.
     * @param name The name of the server.
     */
    public ServerEndpoint(String url, String name) {
        this.url = url;
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }
}
