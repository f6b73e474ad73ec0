package com.zalvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvitro.AppTestBase;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.util.GsonHelper;
import com.zalvitro.util.SharedPreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;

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
        EntityCacheSession.clear();
        User user = user(context, angler);
        EntityCacheSession.updateCurrentUser(context, user);
        return user;
    }

    /** Drags the main screen's drawer open from the left edge, as a finger does, after any closing has ended. */
    public static void swipeDrawerOpen(MainActivity main) {
        View drawer = main.findViewById(R.id.drawer_layout);
        settle(drawer);
        long t = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
        for (int x = 20; x <= 400; x += 40) drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 400, 300, 0));
        settle(drawer);
    }

    /** Lets the drawer's slide animation run to its end. */
    static void settle(View drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
    }

    /** What a gallery app returns for a picked picture: a small PNG file. */
    public static Intent pickedPicture(Context context) throws Exception {
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(picture));
    }

    /** The angler as the app reads a user from the server. */
    public static User user(Context context, JsonObject angler) {
        return GsonHelper.getGsonNewInstance(context).fromJson(angler.get("user"), User.class);
    }

    /** Checks that a DetailedActivity or SearchActivity launch intent opens this fragment; returns its argument under key. */
    @SuppressWarnings("unchecked")
    public static <T> T opens(Intent intent, Class<?> fragment, String key) {
        assertEquals(fragment.getName(), intent.getStringExtra("fragment"));
        return (T) intent.getBundleExtra("args").get(key);
    }
}
