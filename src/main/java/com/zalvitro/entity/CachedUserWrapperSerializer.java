/*
 * Writes a CachedUserWrapper as the JSON of its wrapped User alone, so the wrapper adds no layer
 * of its own to the output.
 */
package com.zalvitro.entity;

import android.content.Context;

import com.zalvitro.entity.cache.CachedUserWrapper;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes a CachedUserWrapper by serializing the User object it contains.
 */
public class CachedUserWrapperSerializer implements JsonSerializer<CachedUserWrapper>
{
    private Context appContext;

    public CachedUserWrapperSerializer(Context appContext)
    {
        this.appContext = appContext;
    }

    @Override
    public JsonElement serialize(CachedUserWrapper cachedUserWrapper, Type type, JsonSerializationContext jsonSerializationContext)
    {
        // A new Gson is built from the stored app context on every call instead of using the
        // serialization context passed in.
        Gson gson = GsonHelper.getGsonNewInstance(appContext);

        User user = cachedUserWrapper.getUser();

        // If the wrapper holds no user, toJsonTree returns JsonNull, so the cached value
        // serializes as null.
        return gson.toJsonTree(user);
    }
}
