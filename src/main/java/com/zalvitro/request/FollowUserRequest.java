/*
 * Posts a follow-state change for another user and ignores the reply. The endpoint comes from
 * ApiHelper.getUserFollowUrl(isFollowing), and the body is the same either way: the user's id plus
 * a tutorial flag.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowUserRequest extends BaseRequest<Void> {

	private User mUser;

	public FollowUserRequest(Context context, User user, boolean isFollowing, Listener<Void> onFollowResponseListener, ErrorListener errorListener) {
		super(context, Method.POST, ApiHelper.getUserFollowUrl(isFollowing), onFollowResponseListener, errorListener);
		mUser = user;
	}

	@Override
	protected Void parseResponse(JsonObject response) {
		// Always null; the listener is told only that the call succeeded.
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// is_tutorial is fixed at "0" for every request made through this class; no constructor
		// changes it.
		postData.add(new BasicNameValuePair("is_tutorial","0"));
		postData.add(new BasicNameValuePair("user_id",String.valueOf(mUser.getId())));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
