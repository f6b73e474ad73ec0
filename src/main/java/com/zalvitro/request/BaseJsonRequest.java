/*
 * A generic GET request. The whole JSON reply is deserialized into the class given at
 * construction, and no request body is sent.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.apache.http.NameValuePair;

public class BaseJsonRequest<T> extends BaseRequest<T> {
    private Class<T> type;

    public BaseJsonRequest(Context context, Class<T> type, String url,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, url, listener, errorListener);
        this.type = type;
    }
    
    @Override
    protected T parseResponse(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGsonNewInstance(getAppContext());
        return gson.fromJson(jsonObject, type);
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        // With no posted fields, the base class cannot match object-shaped error messages to field
        // names. Such errors fall back to the unknown-server-error text.
        return null;
    }

}
