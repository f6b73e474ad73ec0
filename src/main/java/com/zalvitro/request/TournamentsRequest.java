/*
 * Fetches the tournaments page with a GET and maps the whole reply object onto TournamentsPage.
 * The only request parameters are whatever ApiHelper.addVersion appends to an otherwise empty
 * list.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.TournamentsPage;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TournamentsRequest extends BaseRequest<TournamentsPage> {

    public TournamentsRequest(Context context, Response.Listener<TournamentsPage> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, com.zalvitro.api.ApiUrls.TOURNAMENTS, listener, errorListener);
    }

    @Override
    protected TournamentsPage parseResponse(JsonObject json) {
        return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(json, TournamentsPage.class);
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // addVersion fills the list in place and gets the application context, not the caller's
        // context.
        ApiHelper.addVersion(getAppContext(), postData);
        return postData;
    }

}
