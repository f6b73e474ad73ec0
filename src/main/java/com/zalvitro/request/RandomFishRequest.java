/*
 * Fetches one fish with a GET and maps it from the reply's "fish" member through a Gson instance
 * from GsonHelper.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RandomFishRequest extends BaseRequest<Fish> {

	public RandomFishRequest(Context context, Listener<Fish> listener, ErrorListener errorListener) {
		super(context, Method.GET, com.zalvitro.api.ApiUrls.GET_RANDOM_FISH, listener, errorListener);
	}

	@Override
	protected Fish parseResponse(JsonObject jsonObject) {
		// A reply without "fish" gives fromJson a null element, which yields null rather than an
		// exception.
		return GsonHelper.getGsonNewInstance(this.getAppContext()).fromJson(jsonObject.get("fish"), Fish.class);
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		// The request adds no fields of its own; the empty list is passed to ApiHelper.addVersion
		// and returned.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
