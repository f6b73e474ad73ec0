/*
 * Deletes one catch by posting its id as "catch_id". The reply is not parsed, and the listener
 * receives null.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.entity.FishCatch;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveCatchRequest extends BaseRequest<Void> {

	private FishCatch mFishCatch;

	public RemoveCatchRequest(Context context, FishCatch fishCatch, Listener<Void> onRemoveResponseListener, ErrorListener errorListener ) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.REMOVE_CATCH, onRemoveResponseListener, errorListener);
		mFishCatch = fishCatch;
	}

	@Override
	protected Void parseResponse(JsonObject response) {
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The catch is kept from construction and read only here, so its id at send time is the
		// one used.
		postData.add(new BasicNameValuePair("catch_id",String.valueOf(mFishCatch.getId())));
		return postData;
	}

}
