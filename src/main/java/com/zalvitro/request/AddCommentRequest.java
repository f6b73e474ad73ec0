/*
 * Posts a new comment on a catch as a form containing the catch id, the text and the version
 * fields added by ApiHelper. The "comment" member of a successful reply becomes a Comment. The
 * base class maps field errors by posted name, so a server error keyed "catch_id" or "text"
 * becomes the message the user sees.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Comment;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCommentRequest extends BaseRequest<Comment> {
    private FishCatch mFishCatch;
    private String mComment;

    public AddCommentRequest(Context context, FishCatch fishCatch,
            String comment, Response.Listener<Comment> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, ApiHelper.getCommentAddUrl(), listener,
                errorListener);
        mFishCatch = fishCatch;
        mComment = comment;
    }

    @Override
    protected Comment parseResponse(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGsonNewInstance(getAppContext());
        // If the "comment" member is absent, Gson yields null and the listener receives a null
        // Comment.
        return gson.fromJson(jsonObject.get("comment"), Comment.class);
    }

    @Override
    protected List<NameValuePair> getRequestBody() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // mFishCatch must be non-null here; only its id is sent.
        postData.add(new BasicNameValuePair("catch_id", String
                .valueOf(mFishCatch.getId())));
        postData.add(new BasicNameValuePair("text", mComment));
        ApiHelper.addVersion(getAppContext(), postData);
        return postData;
    }

}
