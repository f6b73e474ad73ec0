/*
 * Registers a push registration id with the server and ignores the reply. The id is sent under
 * "token", together with a flag marking the client as Android.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMTokenRequest extends BaseRequest<Void> {

	private String regId;

	public GCMTokenRequest(Context context, String regId, Listener<Void> responseListener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.TOKEN, responseListener, errorListener);
		this.regId = regId;
	}

	@Override
	protected Void parseResponse(JsonObject response) {
		// Always null; the listener receives only a success signal.
		return null;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		// Exactly two fields are sent, and this list is returned without being passed to
		// ApiHelper.addVersion.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("token", regId));
		postData.add(new BasicNameValuePair("is_android", "1"));
		return postData;
	}

}
