/*
 * Decodes each Spot with a separate Gson instance built by GsonHelper from the application
 * context, then returns it wrapped in a CachedSpotWrapper.
 */
package com.zalvitro.entity;

import android.content.Context;

import com.zalvitro.entity.cache.CachedSpotWrapper;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SpotDeserializer implements JsonDeserializer<Spot> {

    private final Context appContext;

    public SpotDeserializer(Context appContext){
        this.appContext = appContext;
    }

    @Override
    public Spot deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Spot spot = GsonHelper.getGsonNewInstance(appContext, Spot.class)
                .fromJson(jsonElement, Spot.class);
        // The wrapper is returned where a Spot is expected, so every caller receives the wrapper
        // type.
        return new CachedSpotWrapper(spot);
    }

}
