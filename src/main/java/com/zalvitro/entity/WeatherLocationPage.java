/*
 * Backs a Page of WeatherLocation items with the "weather_location_list" array.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WeatherLocationPage extends Page<WeatherLocation> {
    @SerializedName("weather_location_list")
    private ArrayList<WeatherLocation> weatherLocations;

    @Override
    public int getCount() {
        // Throws if the list was never set or deserialized.
        return weatherLocations.size();
    }

    @Override
    public List<WeatherLocation> getItems() {
        return weatherLocations;
    }

    @Override
    public void setItems(List<WeatherLocation> items) {
        // Copies items, so later changes to the caller's list don't show here.
        weatherLocations = new ArrayList<>(items);
    }
}
