/*
 * Posts a follow-state change for one spot and ignores the reply. ApiHelper.getSpotFollowUrl picks
 * the endpoint from isFollowing at construction, and the body carries only the spot id, so the URL
 * alone decides the action.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Spot;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowSpotRequest extends BaseRequest<Void> {

	private Spot mSpot;

	public FollowSpotRequest(Context context, Spot spot, boolean isFollowing, Listener<Void> onFollowResponseListener, ErrorListener errorListener) {
		super(context, Method.POST, ApiHelper.getSpotFollowUrl(isFollowing), onFollowResponseListener, errorListener);
		mSpot = spot;
	}

	@Override
	protected Void parseResponse(JsonObject response) {
		// Always null; the listener receives only a success signal.
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The spot must be non-null when the body is built, since its id is read here and not at
		// construction.
		postData.add(new BasicNameValuePair("spot_id",String.valueOf(mSpot.getId())));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
