/*
 * Logs in with the email and password held in a User, and returns the User the server sends back
 * under "user". The User passed in only supplies credentials; the listener gets a new object built
 * by Gson, not that instance.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.User;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends BaseRequest<User> {

	private User user;

	public LoginRequest(Context context, User user, Listener<User> listener,
			ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.LOGIN, listener, errorListener);
		this.user = user;
	}

	@Override
	protected User parseResponse(JsonObject jsonObject) {
		// If the reply has no "user" member, Gson gets a null element and returns null instead of
		// throwing.
		return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(
				jsonObject.get("user"), User.class);

	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("email", user.getEmail()));
		// The password is sent as the User holds it; nothing here transforms it.
		postData.add(new BasicNameValuePair("password", user.getPassword()));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}

}
