/*
 * Gson deserializer that parses a fish object with a Gson that GsonHelper builds for the Fish
 * type, then returns it wrapped in CachedFishWrapper, so callers get the wrapper wherever a Fish
 * is expected.
 */
package com.zalvitro.entity;

import android.content.Context;

import com.zalvitro.entity.cache.CachedFishWrapper;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FishDeserializer implements JsonDeserializer<Fish> {

    private Context appContext;

    public FishDeserializer (Context context) {
        this.appContext = context;
    }

    @Override
    public Fish deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Fish fish = GsonHelper.getGsonNewInstance(appContext, Fish.class).fromJson(json, Fish.class);
        return new CachedFishWrapper(fish);
    }
}
