/*
 * Posts an edited first name and email for the current user and returns the updated User read from
 * the reply's "user" member. The URL comes from ApiHelper.getEditUserUrl, not a fixed constant.
 * Both strings are sent exactly as given, with no trimming or validation here.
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

public class EditUserRequest extends BaseRequest<User> {

	private String name;
	private String email;

	public EditUserRequest(Context context, String name, String email,
			Listener<User> listener, ErrorListener errorListener) {
		super(context, Method.POST, ApiHelper.getEditUserUrl(), listener, errorListener);
		this.name = name;
		this.email = email;
	}

	@Override
	protected User parseResponse(JsonObject jsonObject) {
		return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(jsonObject.get("user"), User.class);
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The name goes under the key "first_name", while the email keeps its own name.
		postData.add(new BasicNameValuePair("first_name", name));
		postData.add(new BasicNameValuePair("email", email));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}
}
