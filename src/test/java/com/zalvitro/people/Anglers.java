package com.zalvitro.people;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalvitro.AppTestBase;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.util.GsonHelper;
import com.zalvitro.util.SharedPreferenceHelper;

import java.text.SimpleDateFormat;

import stubserver.MainPeopleCalls;

/** Base for tests with anglers made at the stub server, what they do there, and the app signed in as one. */
public abstract class Anglers extends AppTestBase {

    private static int count;

    /** Registers an angler with a unique e-mail; the reply holds "session" and "user". */
    public static JsonObject join(String name) throws Exception {
        String email = name.toLowerCase().replace(' ', '.') + "-" + (++count) + "-" + System.nanoTime() + "@anglers.example";
        return call(null, "register_v2", "email", email, "name", name, "password", "secret1");
    }

    public static int id(JsonObject angler) {
        return angler.getAsJsonObject("user").get("id").getAsInt();
    }

    public static JsonObject call(JsonObject as, String endpoint, Object... kv) throws Exception {
        return MainPeopleCalls.call(server, as == null ? null : as.get("session").getAsString(), endpoint, kv);
    }

    public static void follow(JsonObject who, JsonObject whom) throws Exception {
        call(who, "user_follow", "user_id", id(whom));
    }

    /** A catch now at the given place; returns its id. */
    public static int caught(JsonObject who, int fish, double weight, double length, String comment, double lat, double lon) throws Exception {
        return call(who, "catch_create", "fish", fish, "bait", 1, "date_caught", new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss").format(System.currentTimeMillis()),
                "latitude", lat, "longitude", lon, "weight", weight, "length", length, "comment", comment, "image", "").get("id").getAsInt();
    }

    /** The app signed in as this angler, as after a login: session saved, current user cached. */
    public static User signIn(Context context, JsonObject angler) {
        SharedPreferenceHelper.saveSession(context, angler.get("session").getAsString());
        User user = GsonHelper.getGsonNewInstance(context).fromJson(angler.get("user"), User.class);
        EntityCacheSession.clear();
        EntityCacheSession.updateCurrentUser(context, user);
        return user;
    }

    /** Checks that a DetailedActivity or SearchActivity launch intent opens this fragment; returns its argument under key. */
    @SuppressWarnings("unchecked")
    public static <T> T opens(Intent intent, Class<?> fragment, String key) {
        assertEquals(fragment.getName(), intent.getStringExtra("fragment"));
        return (T) intent.getBundleExtra("args").get(key);
    }
}
