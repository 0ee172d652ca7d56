/*
 * Deserializer that picks a challenge's concrete class from its "type" field and has the context
 * read the same JSON as that class. A value declared as BaseChallenge therefore ends up as a
 * ListenChallenge or a SpeakChallenge.
 */
package com.duolingo.testcenter.networking.serialization;

import com.duolingo.testcenter.models.session.BaseChallenge;
import com.duolingo.testcenter.models.session.ListenChallenge;
import com.duolingo.testcenter.models.session.SpeakChallenge;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a challenge as the class its "type" field names ("listen" or "speak").
 */
public class ChallengeSerializer implements JsonDeserializer<BaseChallenge> {

    @Override
    public BaseChallenge deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws if the element is not an object. A missing "type" gives null,
        // which leads to the unknown-type error below.
        JsonElement type = json.getAsJsonObject().get("type");
        String name = type == null ? null : type.getAsString();
        // The comparison is exact and case-sensitive, so "Listen" counts as unknown.
        if ("listen".equals(name)) {
            return context.deserialize(json, ListenChallenge.class);
        }
        if ("speak".equals(name)) {
            return context.deserialize(json, SpeakChallenge.class);
        }
        // An unknown type fails the whole parse rather than dropping one challenge. For example,
        // type "read" ends in "Unknown challenge type: read".
        throw new JsonParseException("Unknown challenge type: " + name);
    }
}
