/*
 * Posts a chosen fish as the user's new favourite and returns the updated User. The fish is kept
 * from construction and only read when the body is built, and parseResponse maps the reply's
 * "user" member through a Gson instance from GsonHelper, so the listener gets a new User object.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.User;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditFavouriteFishRequest extends BaseRequest<User> {

	/**
	 * Only its id is sent, as a string under "fish_id", so it must be non-null by the time the
	 * body is built.
	 */
	private Fish favouriteFish;

	public EditFavouriteFishRequest(Context context, Fish favouriteFish,
			Listener<User> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.USER_FAVOURITE_FISH_EDIT, listener, errorListener);
		this.favouriteFish = favouriteFish;
	}

	@Override
	protected User parseResponse(JsonObject jsonObject) {
		return GsonHelper.getGsonNewInstance(getAppContext())
				.fromJson(jsonObject.get("user"), User.class);
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("fish_id", ""+favouriteFish.getId()));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
