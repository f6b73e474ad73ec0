/*
 * Fetches one user's profile with a GET to a URL built from the user id and maps the whole reply
 * object onto UserProfile.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserProfileRequest extends BaseRequest<UserProfile> {

	public UserProfileRequest(int userId, Context context, Response.Listener<UserProfile> listener, Response.ErrorListener errorListener) {
		super(context, Method.GET, ApiHelper.getUserProfileUrl(userId), listener, errorListener);
	}

	@Override
	protected UserProfile parseResponse(JsonObject json) {
		return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(json, UserProfile.class);
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		// There are no body parameters; the user id is used only to build the URL.
		return null;
	}

}
