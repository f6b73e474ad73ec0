// Stand-in for the Facebook SDK 3 (Graph service not rebuilt): answers plainly for the session's stand-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;

/**
 * Answers in memory from the session's account instead of calling the Graph API as the SDK does;
 * parameters are ignored and reads other than /me list friends.
 */
public class Request {

    private static int lastId;

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Request(session, "/me/photos", null, HttpMethod.POST, callback);
    }

    /**
     * The callback runs later on the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    /**
     * A post gets a new id; /me is the session's account; other reads (/me/friends) list that account's friends.
     */
    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("No open session"));
        }
        // A POST, photo upload included, sends nothing and gets the next counter id.
        if (httpMethod == HttpMethod.POST) {
            return new Response(new JSONObject(Collections.singletonMap("id", String.valueOf(++lastId))), null);
        }
        if (graphPath.equals("/me")) {
            return new Response(new JSONObject(session.user), null);
        }
        return new Response(new JSONObject(Collections.singletonMap("data", session.friends())), null);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
