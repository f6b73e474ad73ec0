/*
 * Deletes a saved weather location by posting its id as "weather_location_id". Instead of reading
 * the reply, the request returns the location it was given.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.zalvitro.entity.WeatherLocation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveWeatherLocationRequest extends
		BaseRequest<WeatherLocation> {

	/**
	 * Held for both the request body and the result passed to the listener.
	 */
	private WeatherLocation weatherLocation;

	public RemoveWeatherLocationRequest(Context context,
			WeatherLocation weatherLocation,
			Listener<WeatherLocation> listener, ErrorListener errorListener) {
		super(context, Method.POST, com.zalvitro.api.ApiUrls.REMOVE_WEATHER, listener, errorListener);
		this.weatherLocation = weatherLocation;
	}

	@Override
	protected WeatherLocation parseResponse(JsonObject jsonObject) {
		// Returns the same instance passed in, not a parsed copy, so a listener can find the
		// removed item by reference, for example to drop it from a list.
		return weatherLocation;
	}

	@Override
	protected List<NameValuePair> getRequestBody() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("weather_location_id", String
				.valueOf(weatherLocation.getId())));
		return postData;
	}
}
