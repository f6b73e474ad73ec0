/*
 * Adds a weather location by posting either a spot id or a location id, and rebuilds the created
 * WeatherLocation from the reply's "weather_location" member. When that object has no spot, or a
 * spot with an empty name, its nested "location" object is parsed as a Spot and set in place of
 * it.
 */
package com.zalvitro.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * To add a new weather location we send the ID of either an already existing
 * spot or location.
 * 
 */
public class NewWeatherLocationRequest extends
		BaseRequest<WeatherLocation> {

	private int id;
	/**
	 * True means id is a spot id and false a location id; exactly one of "spot_id" or
	 * "location_id" is sent.
	 */
	private boolean isSpot;

	public NewWeatherLocationRequest(Context context, int id, boolean isSpot,
			Listener<WeatherLocation> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.ADD_WEATHER_LOCATION, listener, errorListener);
		this.id = id;
		this.isSpot = isSpot;
	}

	@Override
	protected WeatherLocation parseResponse(JsonObject jsonObject) {
		Gson gson = GsonHelper.getGsonNewInstance(this.getAppContext());
		// If the spot is missing or unnamed, fall back to the nested
		// "location" object
		WeatherLocation weatherLocation = gson.fromJson(
				jsonObject.get("weather_location"), WeatherLocation.class);
		// Both a null spot and a spot whose name is null or empty trigger the fallback. The
		// fallback Spot replaces any partly filled spot rather than merging with it.
		if (weatherLocation.getSpot() == null
				|| TextUtils.isEmpty(weatherLocation.getSpot().getName())) {
			Spot weatherLocationSpot = gson.fromJson(jsonObject
					.get("weather_location").getAsJsonObject().get("location"),
					Spot.class);
			weatherLocation.setSpot(weatherLocationSpot);
		}
		return weatherLocation;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The body is only this one field, and the list is returned without a call to
		// ApiHelper.addVersion.
		if (isSpot) {
			postData.add(new BasicNameValuePair("spot_id", String.valueOf(id)));
		} else {
			postData.add(new BasicNameValuePair("location_id", String
					.valueOf(id)));
		}
		return postData;
	}
}
