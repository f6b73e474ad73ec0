/*
 * Changes the account password. It posts the old and new passwords with the version fields, and
 * turns the "user" member of a successful reply into a User. Field-keyed errors resolve in posted
 * order, so an "old_password" error is shown before a "new_password" one.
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

public class ChangePasswordRequest extends BaseRequest<User> {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(Context context, String oldPassword,
            String newPassword, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        super(context, Method.POST, ApiHelper.getChangePasswordUrl(), listener,
                errorListener);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected User parseResponse(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGsonNewInstance(getAppContext());
        // An absent "user" member yields a null User for the listener.
        return gson.fromJson(jsonObject.get("user"), User.class);
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // Both values go into the form-encoded body as given, with no local checks.
        postData.add(new BasicNameValuePair("old_password", oldPassword));
        postData.add(new BasicNameValuePair("new_password", newPassword));
        ApiHelper.addVersion(getAppContext(), postData);
        return postData;
    }

}
