/*
 * Custom Gson deserializer that turns three JSON shapes into a FishCatch and always returns it
 * wrapped in CachedFishCatchWrapper. An object holding both catch and challenge_achievements, or
 * both catch and tournament_rank, is unwrapped, and the extra value is attached with a setter. Any
 * other object is parsed directly as a FishCatch.
 */
package com.zalvitro.entity;

import android.content.Context;

import com.zalvitro.entity.cache.CachedFishCatchWrapper;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FishCatchDeserializer implements JsonDeserializer<FishCatch> {

    private final Context appContext;

    public FishCatchDeserializer (Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public FishCatch deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        FishCatch fishCatch;
        // When both challenge_achievements and tournament_rank are present, this branch wins and
        // the rank is ignored. An object with catch but neither extra key falls to the last branch
        // and is parsed whole.
        if(json.getAsJsonObject().has("catch") & json.getAsJsonObject().has("challenge_achievements")){
            // The inner parse uses a Gson from GsonHelper rather than the supplied context, which
            // would lead back into this deserializer if it is registered for FishCatch.
            fishCatch = GsonHelper.getGsonNewInstance(appContext, FishCatch.class).fromJson(json.getAsJsonObject().get("catch"), FishCatch.class);
            ChallengeAchievements achievements = GsonHelper.getGsonNewInstance(appContext)
                    .fromJson(json.getAsJsonObject().get("challenge_achievements").getAsJsonObject(), ChallengeAchievements.class);
            fishCatch.setChallengeAchievements(achievements);
        } else if (json.getAsJsonObject().has("catch") & json.getAsJsonObject().has("tournament_rank")){
            fishCatch = GsonHelper.getGsonNewInstance(appContext, FishCatch.class).fromJson(json.getAsJsonObject().get("catch"), FishCatch.class);
            fishCatch.setTournamentRank(json.getAsJsonObject().get("tournament_rank").getAsInt());
        } else {
            fishCatch = GsonHelper.getGsonNewInstance(appContext, FishCatch.class).fromJson(json, FishCatch.class);
        }
        return new CachedFishCatchWrapper(fishCatch);
    }
}
