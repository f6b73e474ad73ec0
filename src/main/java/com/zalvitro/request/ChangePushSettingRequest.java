/*
 * Saves the user's push-notification choices. It reads eight boolean preferences from the given
 * User and posts each as "1" or "0" along with the version fields. The "user" member of the reply
 * becomes the User passed to the listener.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.User;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePushSettingRequest extends BaseRequest<User> {
    private User mUser;

    public ChangePushSettingRequest(Context context, User user,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, ApiHelper.getChangePushSettingsUrl(), listener,
                errorListener);
        mUser = user;
    }

    @Override
    protected User parseResponse(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGsonNewInstance(getAppContext());
        // An absent "user" member yields a null User.
        return gson.fromJson(jsonObject.get("user"), User.class);
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // Each flag maps to 1 when enabled and 0 otherwise. For example, only fish-catch alerts on
        // gives fish_catch_notifications=1 and 0 for the other seven keys.
        postData.add(new BasicNameValuePair("fish_catch_notifications",
                mUser.isFishCatchNotifications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("spots_catch_notifications",
                mUser.isSpotsCatchNotifications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("people_catch_notifications",
                mUser.isPeopleCatchNotifications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("spots_follow_notifications",
                mUser.isSpotsFollowNotifications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("me_follow_notifications",
                mUser.isMeFollowNotications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("my_catches_notifications",
                mUser.isMyCatchesNotifications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("my_commented_catches_notifications",
                mUser.isMyCommentedCatchesNotifications() ? "1" : "0"));

        postData.add(new BasicNameValuePair("zalvitro_notifications",
                mUser.isZalvitroNotifications() ? "1" : "0"));
        // The version fields follow the eight flags, so field-keyed errors for the flags are
        // matched first.
        ApiHelper.addVersion(getAppContext(), postData);
        return postData;
    }
}
