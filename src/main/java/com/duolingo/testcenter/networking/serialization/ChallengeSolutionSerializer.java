/*
 * Serializer that hands any BaseSolution back to Gson under its runtime class.
 */
package com.duolingo.testcenter.networking.serialization;

import com.duolingo.testcenter.models.session.BaseSolution;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a solution with the fields of its own class, not only those of BaseSolution.
 */
public class ChallengeSolutionSerializer implements JsonSerializer<BaseSolution> {

    @Override
    public JsonElement serialize(BaseSolution src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        // For a SpeakSolution this writes startMs and endMs beside challengeId. For a
        // ListenSolution it writes text beside challengeId.
        return context.serialize(src, src.getClass());
    }
}
