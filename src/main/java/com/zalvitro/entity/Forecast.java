/*
 * Pairs the current-condition list with the daily forecast list. ForecastDeserializer sets both
 * through the setters. The object is parcelled as two typed lists, each rebuilt through its
 * element type's CREATOR.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Current conditions (index 0 is now) and the daily forecast (index 0 is today). Built by
 * ForecastDeserializer.
 */
public class Forecast implements Parcelable {

    @SerializedName("current_condition")
    private List<Weather> currentWeather;

    @SerializedName("weather")
    private List<ForecastWeather> forecastWeather;

    public Forecast() {
    }

    public Forecast(Parcel source) {
        // readTypedList fills an existing list, so each list is created first. A list written as
        // null therefore comes back empty rather than null.
        this.currentWeather = new ArrayList<>();
        source.readTypedList(this.currentWeather, Weather.CREATOR);
        this.forecastWeather = new ArrayList<>();
        source.readTypedList(this.forecastWeather, ForecastWeather.CREATOR);
    }

    public List<Weather> getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(List<Weather> currentWeather) {
        this.currentWeather = currentWeather;
    }

    public List<ForecastWeather> getForecastWeather() {
        return forecastWeather;
    }

    public void setForecastWeather(List<ForecastWeather> forecastWeather) {
        this.forecastWeather = forecastWeather;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written current list first, then forecast, which is the order the parcel constructor
        // reads them.
        dest.writeTypedList(this.currentWeather);
        dest.writeTypedList(this.forecastWeather);
    }

    public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>() {
        @Override
        public Forecast createFromParcel(Parcel source) {
            return new Forecast(source);
        }

        @Override
        public Forecast[] newArray(int size) {
            return new Forecast[size];
        }
    };
}
