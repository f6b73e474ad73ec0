/*
 * Creates or edits a spot through a multipart POST to a URL that ApiHelper derives from the spot,
 * and parses the reply's "spot" object into a Spot. buildMultipartRequestBody picks edit mode when
 * the spot has a non-zero id and add mode when the id is zero. Editing sends the id, comment and
 * name. Adding sends the comment only if non-empty, a comma-joined list of fish ids, the
 * coordinates, the name and an optional local image file.
 */
package com.zalvitro.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SpotRequest extends MultipartBaseRequest<Spot> {

    private final Spot spot;
    private final List<Fish> fishList;

    public SpotRequest(Context context, Spot spot, Response.Listener<Spot> listener, Response.ErrorListener errorListener) {
        // An immutable empty list is passed here, so add mode sends no fish_ids part.
        this(context, spot, listener, errorListener, Collections.<Fish>emptyList());
    }

    public SpotRequest(Context context, Spot spot, Response.Listener<Spot> listener, Response.ErrorListener errorListener, List<Fish> fishList) {
        super(context, Method.POST, ApiHelper.getSpotUrl(spot), listener, errorListener);
        this.spot = spot;
        this.fishList = fishList;
    }

    @Override
    protected Spot parseResponse(JsonObject json) {
        return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(json.getAsJsonObject("spot"), Spot.class);
    }

    @Override
    protected void buildMultipartRequestBody(MultipartEntity entity) throws IOException {
        // An id of 0 marks a spot that has not yet been created, so the request goes down the add
        // path.
        if (spot.getId() != 0) {
            buildEditCatch(entity);
        } else {
            buildAddCatch(entity);
        }
    }

    private void buildEditCatch(MultipartEntity entity) throws UnsupportedEncodingException {
        entity.addPart("spot_id", new StringBody(String.valueOf(spot.getId())));
        // Unlike add mode, the comment is sent here even when empty.
        entity.addPart("comment", new StringBody(spot.getComment()));
        entity.addPart("name", new StringBody(spot.getName()));
    }

    private void buildAddCatch(MultipartEntity entity) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(spot.getComment())) {
            entity.addPart("comment", new StringBody(spot.getComment()));
        }

        StringBuilder fishIds = new StringBuilder();
        // The size check keeps deleteCharAt from running on an empty builder, where index -1 would
        // throw.
        if (fishList.size() > 0) {
            for (Fish fish : fishList) {
                fishIds.append(fish.getId());
                fishIds.append(",");
            }
            // Each id is followed by a comma, and the trailing one is removed here. For ids 3 and
            // 7 the builder holds "3,7," and becomes "3,7".
            fishIds.deleteCharAt(fishIds.length() - 1);
            entity.addPart("fish_ids", new StringBody(fishIds.toString()));
        }
        entity.addPart("latitude", new StringBody(String.valueOf(spot.getLatitude())));
        entity.addPart("longitude", new StringBody(String.valueOf(spot.getLongitude())));
        entity.addPart("name", new StringBody(spot.getName()));
        // The image is always treated as a local file path here. There is no "http" check as in
        // the image-change request.
        if (!TextUtils.isEmpty(spot.getImage())) {
            File file = new File(spot.getImage());
            entity.addPart("image", new FileBody(file));
        }
    }
}
