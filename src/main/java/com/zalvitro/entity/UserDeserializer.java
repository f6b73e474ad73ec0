/*
 * Parses a User from JSON with a Gson from GsonHelper. When that user has the same id as the
 * cached current user, it patches the user and writes it back to the cache. It always returns the
 * result wrapped in CachedUserWrapper.
 */
package com.zalvitro.entity;

import android.content.Context;
import android.text.TextUtils;

import com.zalvitro.entity.cache.CachedUserWrapper;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UserDeserializer implements JsonDeserializer<User> {

    private Context appContext;

    public UserDeserializer(Context appContext) {
        this.appContext = appContext;
    }


    @Override
    public User deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        Gson gson = GsonHelper.getGsonNewInstance(appContext, User.class);
        User user = gson.fromJson(jsonElement, User.class);

        // If current user is being updated
        User currentUser = EntityCacheSession.getCurrentUser(appContext);
        // Only the current user's own record is merged. Other users, or any user when none is
        // cached, pass through without touching the cache.
        if (currentUser != null && currentUser.getId() == user.getId()) {
            // A response without create_page would leave the flag false, so the cached value is
            // carried over. A response that includes the key keeps its own value.
            if (!jsonElement.getAsJsonObject().has("create_page")) {
                user.setCreatePage(currentUser.isCreatePage());
            }
            // An empty or null profile picture also clears the thumbnail before caching.
            if (TextUtils.isEmpty(user.getProfilePicture())) {
                user.setThumbnail(null);
            }

            EntityCacheSession.updateCurrentUser(appContext, user);
        }

        // The wrapper is returned as a User, so CachedUserWrapper must extend User. Callers get
        // the wrapper whether or not the cache was updated.
        return new CachedUserWrapper(user);
    }
}
