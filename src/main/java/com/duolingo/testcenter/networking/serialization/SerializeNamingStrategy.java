/*
 * Single-constant enum that hands field naming to Gson's own policy of the same name.
 */
package com.duolingo.testcenter.networking.serialization;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * JSON names of model fields: maxReplays is sent and read as max_replays.
 */
public enum SerializeNamingStrategy implements FieldNamingStrategy {
    LOWER_CASE_WITH_UNDERSCORES;

    @Override
    public String translateName(Field f) {
        // Splits at each capital letter and lower-cases the parts. For example, challengeId
        // becomes challenge_id and googlePlusSharing becomes google_plus_sharing.
        return FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f);
    }
}
