/*
 * Posts a follow-state change for one fish, identified by its id, and ignores the reply. The
 * endpoint is picked at construction by ApiHelper.getFishFollowUrl from isFollowing. The body is
 * the same in both cases, so only the URL tells the server which action to take.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowFishRequest extends BaseRequest<Void> {

	private Fish mFish;

	public FollowFishRequest(Context context, Fish fish, boolean isFollowing, Listener<Void> onFollowResponseListener, ErrorListener errorListener) {
		super(context, Method.POST, ApiHelper.getFishFollowUrl(isFollowing), onFollowResponseListener, errorListener);
		mFish = fish;
	}

	@Override
	protected Void parseResponse(JsonObject response) {
		// Always null; the listener receives only a success signal.
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The fish's id is read here, when the body is built, not at construction.
		postData.add(new BasicNameValuePair("fish_id",String.valueOf(mFish.getId())));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
