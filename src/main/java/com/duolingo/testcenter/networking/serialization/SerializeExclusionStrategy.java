package com.duolingo.testcenter.networking.serialization;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.Modifier;

/**
 * Leaves transient fields out of written JSON (the Gson built with it excludes only static
 * fields by modifier).
 */
public class SerializeExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.hasModifier(Modifier.TRANSIENT);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
