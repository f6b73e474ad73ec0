/*
 * Registers a new account from a filled-in User, optionally linked to an access token, and returns
 * the created User from the reply's "user" member. The two constructors differ only in whether
 * token is set. getRequestBody reads every profile field from the User when the body is built.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.api.ApiUrls;
import com.zalvitro.entity.User;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterRequest extends BaseRequest<User> {

	private User user;
	/**
	 * Stays null with the shorter constructor, which keeps "access_token" out of the body.
	 */
	private String token = null;

	public RegisterRequest(Context context, User user,
			Listener<User> listener, ErrorListener errorListener) {
		super(context, Method.POST, ApiUrls.REGISTER, listener, errorListener);
		this.user = user;
	}
	
	public RegisterRequest(Context context, User user, String token,
			Listener<User> listener, ErrorListener errorListener) {
		super(context, Method.POST, ApiUrls.REGISTER, listener, errorListener);
		this.user = user;
		this.token = token;
	}

	@Override
	protected User parseResponse(JsonObject jsonObject) {
		return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(
				jsonObject.get("user"), User.class);
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("email", user.getEmail()));
		postData.add(new BasicNameValuePair("name", user.getName()));
		postData.add(new BasicNameValuePair("password", user.getPassword()));
		postData.add(new BasicNameValuePair("postcode", user.getPostcode()));
		postData.add(new BasicNameValuePair("date_of_birth", user
				.getDateOfBirth()));
		// A favourite fish is required: getFavouriteFish is dereferenced with no null check.
		// Concatenating with "" turns its id into a string, so an id of 42 is sent as "42".
		postData.add(new BasicNameValuePair("favourite_fish_id", ""
				+ user.getFavouriteFish().getId()));
		postData.add(new BasicNameValuePair("fishing_experience", user
				.getFishingExperience()));
		// The token is sent only when set, so the same endpoint serves plain and token-linked
		// sign-ups.
		if(token != null) {
			postData.add(new BasicNameValuePair("access_token",token));
		}
		// The version is added after all other fields, including the optional token.
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}

}
