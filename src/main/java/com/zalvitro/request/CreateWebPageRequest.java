/*
 * Asks the server to turn the user's web page on or off by posting create_page as "1" or "0" with
 * the version fields. The reply's "create_page" member is then read back as the resulting Boolean.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateWebPageRequest extends BaseRequest<Boolean> {
    private boolean mCreate;

    public CreateWebPageRequest(Context context, boolean create,
            Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, ApiHelper.getCreateWebPageUrl(), listener,
                errorListener);
        mCreate = create;
    }

    @Override
    protected Boolean parseResponse(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGsonNewInstance(getAppContext());
        // An absent "create_page" member makes Gson return null, so the listener can receive null
        // as well as true or false.
        return gson.fromJson(jsonObject.get("create_page"), Boolean.class);
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // true is sent as "1" and false as "0".
        postData.add(new BasicNameValuePair("create_page", mCreate ? "1" : "0"));
        ApiHelper.addVersion(getAppContext(), postData);

        return postData;
    }

}
