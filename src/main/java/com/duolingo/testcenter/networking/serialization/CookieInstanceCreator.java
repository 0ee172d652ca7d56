/*
 * Lets Gson rebuild saved HttpCookie objects, which the persistent cookie store reads back from
 * JSON.
 */
package com.duolingo.testcenter.networking.serialization;

import com.duolingo.testcenter.networking.compat.HttpCookie;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Gives Gson an empty cookie to fill, as HttpCookie has no no-argument constructor.
 */
public class CookieInstanceCreator implements InstanceCreator<HttpCookie> {

    @Override
    public HttpCookie createInstance(Type type) {
        // Fields present in the JSON then replace these defaults, including the current time set
        // as whenCreated.
        return new HttpCookie(null, null);
    }
}
