/*
 * Posts a request to follow every fish at once, with no fields of its own, and ignores the reply
 * content.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FollowAllFishRequest extends BaseRequest<Void> {

	public FollowAllFishRequest(Context context,
			Listener<Void> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.FISH_FOLLOW_ALL, listener, errorListener);
	}
	
	@Override
	protected Void parseResponse(JsonObject jsonObject) {
		// Always null, so the listener only learns that the call succeeded; nothing in the reply
		// is read.
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		// Starts empty; the list is handed to ApiHelper.addVersion and then returned.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
