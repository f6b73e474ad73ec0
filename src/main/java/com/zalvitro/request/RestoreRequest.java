/*
 * POSTs the email of the given user to the password-restore endpoint as the single form field
 * "email". The reply body is ignored and success delivers null.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.entity.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RestoreRequest extends BaseRequest<Void> {

    private User user;

    public RestoreRequest(Context context, User user, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, com.zalvitro.api.ApiUrls.RESTORE_PWD, listener, errorListener);
        this.user = user;
    }

    @Override
    protected Void parseResponse(JsonObject json) {
        return null;
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // The email is read from the stored User when getRequestBody runs, not in the constructor,
        // so the user must be non-null by then.
        postData.add(new BasicNameValuePair("email", user.getEmail()));
        return postData;
    }

}
