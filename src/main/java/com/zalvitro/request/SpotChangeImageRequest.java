/*
 * Builds a multipart POST to the spot-image edit endpoint that either deletes the spot's image or
 * uploads a new local one. It parses the reply's "spot" object into a Spot. The spot id and the
 * delete flag are always sent; a file part is added only when the image is kept.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response;
import com.zalvitro.entity.Spot;
import com.zalvitro.util.GsonHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SpotChangeImageRequest extends MultipartBaseRequest<Spot> {

    private final Spot spot;
    private boolean removeImage;

    public SpotChangeImageRequest(Context context, Spot spot, Response.Listener<Spot> listener, Response.ErrorListener errorListener, boolean removeImage) {
        super(context, Method.POST, com.zalvitro.api.ApiUrls.EDIT_SPOT_IMAGE, listener, errorListener);
        this.spot = spot;
        this.removeImage = removeImage;
    }

    @Override
    protected Spot parseResponse(JsonObject json) {
        return GsonHelper.getGsonNewInstance(getAppContext()).fromJson(json.getAsJsonObject("spot"), Spot.class);
    }

    @Override
    protected void buildMultipartRequestBody(MultipartEntity entity) throws IOException {
        entity.addPart("spot_id", new StringBody(String.valueOf(spot.getId())));
        // The delete flag travels as the text "1" or "0".
        entity.addPart("delete", new StringBody(removeImage ? "1" : "0"));

        if (!removeImage) {
            // Values starting with "http" are taken as images already on the server, so no file is
            // uploaded. Any other value is used as a local file path. The image must be non-null
            // whenever removeImage is false.
            if (!spot.getImage().startsWith("http")) {
                File file = new File(spot.getImage());
                entity.addPart("image", new FileBody(file));
            }
        }
    }

}
