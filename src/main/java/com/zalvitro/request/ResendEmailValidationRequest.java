/*
 * Sends the given email address as the single form field "email" in a POST to the
 * resend-validation endpoint. The reply body is never read, so the success listener receives null.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResendEmailValidationRequest extends BaseRequest<Void> {

    private String email;

    public ResendEmailValidationRequest(Context context, String email, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, com.zalvitro.api.ApiUrls.RESEND_EMAIL_VALIDATION, listener, errorListener);
        this.email = email;
    }

    @Override
    protected Void parseResponse(JsonObject json) {
        return null;
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // The address is sent exactly as passed in. No trimming or empty check happens here.
        postData.add(new BasicNameValuePair("email", email));
        return postData;
    }

}
