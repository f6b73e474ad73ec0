/*
 * Removes a fish from a spot by posting both ids. Instead of parsing the reply, the request hands
 * back the fish it was built with.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveSpotFishRequest extends BaseRequest<Fish> {

	private Spot spot;
	private Fish fish;

	public RemoveSpotFishRequest(Context context, Spot spot, Fish fish,
			Listener<Fish> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.REMOVE_SPOT_FISH, listener, errorListener);
		this.spot = spot;
		this.fish = fish;
	}

	@Override
	protected Fish parseResponse(JsonObject jsonObject) {
		// Ignores the reply and returns the fish given to the constructor, so the listener learns
		// which fish was removed without the server echoing it.
		return fish;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// Both the spot and the fish must be non-null when the body is built.
		postData.add(new BasicNameValuePair("fish_id", String.valueOf(fish.getId())));
		postData.add(new BasicNameValuePair("spot_id", String.valueOf(spot.getId())));
		return postData;
	}

}
