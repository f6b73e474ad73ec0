/*
 * Builds the multipart POST that adds or edits a catch. A catch id of 0 means add: all details,
 * the image file and an optional tournament or challenge id are sent. Any other id means edit:
 * either the detail fields, or only the image when editImageOnly is set. ApiHelper chooses the URL
 * from the catch and the image-only switch. The whole JSON reply is parsed back into a FishCatch.
 */
package com.zalvitro.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Weather;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CatchRequest extends MultipartBaseRequest<FishCatch> {
    private FishCatch fishCatch;
    private boolean editImageOnly;
    /**
     * Defaults to FLAG_NOTHING, so constructors that take no flag add neither a tournament id nor
     * a challenge id.
     */
    private int flag = FLAG_NOTHING;
    public static final int FLAG_TOURNAMENT = 0;
    public static final int FLAG_CHALLENGE = 1;
    public static final int FLAG_NOTHING = -1;
    /**
     * This id is sent as tournament_id or challenge_id, depending on flag; for other flags it is
     * ignored.
     */
    private int tournamentChallengeId = 0;

    /**
     * The full constructor; the URL is fixed here from fishCatch and editImageOnly.
     */
    public CatchRequest(Context context, FishCatch fishCatch, int flag,
            int tournamentChallengeId, Response.Listener<FishCatch> listener,
            Response.ErrorListener errorListener, boolean editImageOnly) {
        super(context, Method.POST, ApiHelper.getCatchUrl(fishCatch, editImageOnly),
                listener, errorListener);
        this.fishCatch = fishCatch;
        this.editImageOnly = editImageOnly;
        this.flag = flag;
        this.tournamentChallengeId = tournamentChallengeId;
    }

    public CatchRequest(Context context, FishCatch fishCatch,
            Response.Listener<FishCatch> listener, Response.ErrorListener errorListener,
            boolean editImageOnly) {
        super(context, Method.POST, ApiHelper.getCatchUrl(fishCatch, editImageOnly),
                listener, errorListener);
        this.fishCatch = fishCatch;
        this.editImageOnly = editImageOnly;
    }

    public CatchRequest(Context context, FishCatch fishCatch,
            Response.Listener<FishCatch> listener, Response.ErrorListener errorListener) {
        this(context, fishCatch, listener, errorListener, false);
    }

    /**
     * Delegates with editImageOnly false, then overrides the default flag and id.
     */
    public CatchRequest(Context context, FishCatch fishCatch, int flag,
            int tournamentChallengeId, Response.Listener<FishCatch> listener,
            Response.ErrorListener errorListener) {
        this(context, fishCatch, listener, errorListener, false);
        this.flag = flag;
        this.tournamentChallengeId = tournamentChallengeId;
    }

    @Override
    protected FishCatch parseResponse(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGsonNewInstance(getAppContext());
        return gson.fromJson(jsonObject, FishCatch.class);
    }

    @Override
    protected void buildMultipartRequestBody(MultipartEntity entity)
            throws IOException {
        // Day-month-year, a literal T, then 24-hour time. The formatter uses the device's default
        // time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
        // An id of 0 marks a catch that the server does not have yet.
        if (fishCatch.getId() != 0) {
            buildEditCatch(entity, sdf);
        } else {
            buildAddCatch(entity, sdf);
        }
    }

    private void buildEditCatch(MultipartEntity entity, SimpleDateFormat sdf)
            throws UnsupportedEncodingException {
        // catch_id is sent on every edit, including image-only edits.
        entity.addPart("catch_id",
                new StringBody(String.valueOf(fishCatch.getId())));

        if (editImageOnly == false) {
            // The edit form names these bait_id and fish_id, while the add form uses bait and
            // fish.
            entity.addPart("bait_id",
                    new StringBody(String.valueOf(fishCatch.getBait().getId())));
            entity.addPart("date_caught",
                    new StringBody(sdf.format(fishCatch.getDate())));

            entity.addPart("fish_id", new StringBody(String.valueOf(fishCatch
                    .getFish().getId())));
            entity.addPart("latitude",
                    new StringBody(String.valueOf(fishCatch.getLatitude())));
            entity.addPart("length",
                    new StringBody(String.valueOf(fishCatch.getLength())));
            entity.addPart("longitude",
                    new StringBody(String.valueOf(fishCatch.getLongitude())));

            entity.addPart("weight",
                    new StringBody(String.valueOf(fishCatch.getWeight())));

            Weather weather = fishCatch.getWeather();
            // On edit, a missing weather is sent as an empty string. The add form leaves the part
            // out instead.
            if (weather != null) {
                String weatherJson = GsonHelper.getGsonNewInstance(
                        getAppContext()).toJson(fishCatch.getWeather());
                entity.addPart("weather", new StringBody(weatherJson));
            } else {
                entity.addPart("weather", new StringBody(""));
            }

        } else {
            // When the image is a remote URL, an image-only edit sends just catch_id.
            if (fishCatch.getImage().startsWith("http")) {
                // image already uploaded, can't send URL instead of
                // image
            } else {
                // Any other value is treated as a local file path.
                File file = new File(fishCatch.getImage());
                entity.addPart("image", new FileBody(file));
            }
        }
    }

    private void buildAddCatch(MultipartEntity entity, SimpleDateFormat sdf)
            throws UnsupportedEncodingException {
        // The flag values are exclusive, so at most one of tournament_id and challenge_id is
        // added.
        if (flag == FLAG_TOURNAMENT) {
            entity.addPart("tournament_id",
                    new StringBody(String.valueOf(tournamentChallengeId)));
        }
        if (flag == FLAG_CHALLENGE) {
            entity.addPart("challenge_id",
                    new StringBody(String.valueOf(tournamentChallengeId)));
        }

        entity.addPart("bait",
                new StringBody(String.valueOf(fishCatch.getBait().getId())));
        entity.addPart("date_caught",
                new StringBody(sdf.format(fishCatch.getDate())));

        entity.addPart("fish",
                new StringBody(String.valueOf(fishCatch.getFish().getId())));
        entity.addPart("latitude",
                new StringBody(String.valueOf(fishCatch.getLatitude())));
        entity.addPart("longitude",
                new StringBody(String.valueOf(fishCatch.getLongitude())));
        entity.addPart("length",
                new StringBody(String.valueOf(fishCatch.getLength())));

        entity.addPart("weight",
                new StringBody(String.valueOf(fishCatch.getWeight())));
        // Every new catch is sent with rating 0.
        entity.addPart("rating", new StringBody(String.valueOf(0)));

        // The add form always includes the image, so getImage must point to a local file.
        File file = new File(fishCatch.getImage());
        entity.addPart("image", new FileBody(file));
        Weather weather = fishCatch.getWeather();
        if (weather != null) {
            String weatherJson = GsonHelper.getGsonNewInstance(getAppContext())
                    .toJson(fishCatch.getWeather());
            entity.addPart("weather", new StringBody(weatherJson));
        }

        // The comment part is sent only when the text is non-null and non-empty.
        if (!TextUtils.isEmpty(fishCatch.getComment())) {
            entity.addPart("comment",
                    new StringBody(fishCatch.getComment()));
        }
    }
}
