package com.zalvitro.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Multipart POST to the profile image endpoint; the whole reply is parsed as the UserProfile.
 */
public class ReportPictureRequest extends MultipartBaseRequest<UserProfile> {

    private static final int IMAGE_WIDTH = 640;
    private static final int IMAGE_HEIGHT = 640;

    public static final Uri REPORT_URI = Uri.parse("report://profile_pic");
    // When equal to REPORT_URI, the request reports the profile picture; any other uri is the
    // address of the reported picture
    private Uri uri;

    public ReportPictureRequest(Context context, Uri uri, Response.Listener<UserProfile> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, com.zalvitro.api.ApiUrls.USER_PROFILE_EDIT, listener, errorListener);
        this.uri = uri;
    }

    @Override
    protected UserProfile parseResponse(JsonObject json) {
        return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(json, UserProfile.class);
    }

    @Override
    protected void buildMultipartRequestBody(MultipartEntity entity) throws IOException {
        // The REPORT_URI marker adds the report flag, any other uri its address. Null sends an
        // empty multipart body.
        if (REPORT_URI.equals(uri)) {
            entity.addPart("report", new StringBody("1"));
        } else if (uri != null) {
            entity.addPart("report_image_url", new StringBody(uri.toString()));
        }
    }
}
