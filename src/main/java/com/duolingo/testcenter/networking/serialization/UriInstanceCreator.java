/*
 * Supplies the starting instance that Gson fills when it reads a URI by reflection.
 */
package com.duolingo.testcenter.networking.serialization;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.net.URI;

/**
 * Gives Gson an empty URI where it builds one by reflection.
 */
public class UriInstanceCreator implements InstanceCreator<URI> {

    @Override
    public URI createInstance(Type type) {
        // Returns a new instance on every call, so no two read values share one.
        return URI.create("");
    }
}
