/*
 * Uploads a new profile picture, or asks the server to delete the current one, as a multipart
 * POST, and maps the whole reply into a UserProfile. The Uri given at construction picks the case:
 * REMOVE_URI sends only a delete flag of "1". Any other Uri sends "0" plus an image part that is
 * read, scaled and JPEG-encoded when the body is first built.
 */
package com.zalvitro.request;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.util.BitmapHelper;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class EditProfilePictureRequest extends MultipartBaseRequest<UserProfile> {
	/**
	 * Sentinel Uri to pass in place of an image Uri to request removal; Uri.equals compares string
	 * forms, so any Uri parsed from the same string also matches.
	 */
	public static final Uri REMOVE_URI = Uri.parse("remove://profile_pic");
	private static final int IMAGE_WIDTH = 640;
	private static final int IMAGE_HEIGHT = 640;
	private Uri uri;

	public EditProfilePictureRequest(Context context, Uri uri,
			Listener<UserProfile> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.USER_PROFILE_EDIT, listener, errorListener);
		this.uri = uri;
	}

	@Override
	protected UserProfile parseResponse(JsonObject jsonObject) {
		return GsonHelper.getGsonNewInstance(this.getAppContext())
				.fromJson(jsonObject, UserProfile.class);
	}

	@Override
	protected void buildMultipartRequestBody(MultipartEntity entity)
			throws IOException {
		if(REMOVE_URI.equals(uri)) {
			entity.addPart("delete", new StringBody("1"));
		} else {
			entity.addPart("delete", new StringBody("0"));
			ContentResolver resolver = this.getAppContext().getContentResolver();
			// Scaled toward 640 by 640 from the picked content before encoding; the Uri must be
			// readable through the app's ContentResolver.
			Bitmap bitmap = BitmapHelper.getScaledImage(resolver, uri, IMAGE_WIDTH, IMAGE_HEIGHT, -1);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG quality is 75 out of 100; closing a ByteArrayOutputStream has no effect, so
			// toByteArray still returns the full encoded image.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			bos.close();
			entity.addPart("image", new ByteArrayBody(bos.toByteArray(), "user_image.jpg"));
		}
	}
}
