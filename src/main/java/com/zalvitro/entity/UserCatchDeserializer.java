/*
 * Turns a JSON element into a UserCatch. It builds a fresh Gson from GsonHelper with the app
 * context and the UserCatch, FishCatch, User and Spot types, then hands the whole element to it.
 */
package com.zalvitro.entity;

import android.content.Context;

import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UserCatchDeserializer implements JsonDeserializer<UserCatch> {

    private final Context appContext;

    public UserCatchDeserializer(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public UserCatch deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The Gson is rebuilt on every call, and the passed deserialization context is not used.
        Gson gson = GsonHelper.getGsonNewInstance(appContext, UserCatch.class, FishCatch.class,User.class,Spot.class);
        return gson.fromJson(jsonElement, UserCatch.class);
    }
}
