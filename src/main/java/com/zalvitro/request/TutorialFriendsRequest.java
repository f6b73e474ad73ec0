/*
 * Sends a batch of friend identifiers from one source, contacts, Facebook or Twitter, as a
 * multipart POST, and maps the reply onto PeoplePage. The same type value picks both the URL,
 * through ApiHelper.getTutorialFriendsUrl, and the name of the form part. Adding a new source
 * therefore needs a matching case in both places.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class TutorialFriendsRequest extends MultipartBaseRequest<PeoplePage> {

    /**
     * These type codes are the only values buildMultipartRequestBody acts on.
     */
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_TWITTER = 3;

    private final int type;
    /**
     * Sent unchanged as one string part; any joining of multiple identifiers is done by the
     * caller.
     */
    private final String data;

    public TutorialFriendsRequest(Context context, int type, String data, Response.Listener<PeoplePage> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, ApiHelper.getTutorialFriendsUrl(type), listener, errorListener);
        this.type = type;
        this.data = data;
    }

    @Override
    protected void buildMultipartRequestBody(MultipartEntity entity) throws IOException {
        // Any type other than the three constants adds no part, so an empty body is posted.
        // String.valueOf turns a null data into the literal text "null".
        switch (type) {
            case TYPE_CONTACT:
                entity.addPart("emails", new StringBody(String.valueOf(data)));
                break;
            case TYPE_FACEBOOK:
                entity.addPart("fb_friends", new StringBody(String.valueOf(data)));
                break;
            case TYPE_TWITTER:
                entity.addPart("tw_friends", new StringBody(String.valueOf(data)));
                break;
        }
    }

    @Override
    protected PeoplePage parseResponse(JsonObject json) {
        return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(json, PeoplePage.class);
    }
}
