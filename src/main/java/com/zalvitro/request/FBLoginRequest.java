/*
 * Logs in through Facebook by posting an access token and maps the entire reply, not a nested
 * member, into an FBUser. The token is kept from construction and sent verbatim, then the body
 * list is handed to ApiHelper.addVersion.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.api.ApiUrls;
import com.zalvitro.entity.FBUser;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FBLoginRequest extends BaseRequest<FBUser> {

	/**
	 * Token obtained before this request is made; it is sent as-is under "access_token".
	 */
	private String accessToken;

	public FBLoginRequest(Context context, String accessToken,
			boolean isRegister, Listener<FBUser> listener,
			ErrorListener errorListener) {
		super(context, Method.POST, ApiUrls.LOGIN_FB, listener, errorListener);
		this.accessToken = accessToken;
	}

	@Override
	protected FBUser parseResponse(JsonObject jsonObject) {
		// Unlike the email login, the whole reply object is mapped, so FBUser's fields must match
		// the reply's top-level keys.
		return GsonHelper.getGsonNewInstance(this.getAppContext()).fromJson(
				jsonObject, FBUser.class);

	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("access_token", accessToken));
		ApiHelper.addVersion(this.getAppContext(), postData);
		return postData;
	}

}
