/*
 * Deletes a spot by posting its id as "spot_id". The reply content is not read, and the listener
 * receives null.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.entity.Spot;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveSpotRequest extends BaseRequest<Void> {

	private Spot spot;

	public RemoveSpotRequest(Context context, Spot spot,
			Listener<Void> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.REMOVE_SPOT, listener, errorListener);
		this.spot = spot;
	}

	@Override
	protected Void parseResponse(JsonObject jsonObject) {
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// Only the id is read from the spot, when the body is built.
		postData.add(new BasicNameValuePair("spot_id", String.valueOf(spot.getId())));
		return postData;
	}
}
