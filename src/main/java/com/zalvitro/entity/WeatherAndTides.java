package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather and tides
 */
public class WeatherAndTides implements Parcelable {
    /**
     * Read from the JSON keys "tide_data" and "forecast_data". Either field stays null when its
     * key is absent.
     */
    @SerializedName("tide_data")
    private List<Tide> tides;
    @SerializedName("forecast_data")
    private Forecast forecast;

    /**
     * @return tides
     */
    public List<Tide> getTides() {
        return tides;
    }

    /**
     * @param tides tides
     */
    public void setTides(List<Tide> tides) {
        this.tides = tides;
    }

    /**
     * @return forecast
     */
    public Forecast getForecast() {
        return forecast;
    }

    /**
     * @param forecast forecast
     */
    public void setForecast(Forecast forecast) {
        this.forecast = forecast;
    }

    /**
     * No arg constructor
     */
    public WeatherAndTides() {
        // no arg
    }

    /**
     * Constructor from parcel in
     *
     * @param in parcel in
     */
    public WeatherAndTides(Parcel in) {
        // readTypedList fills an existing list using Tide.CREATOR, so the list is created first.
        // Tides are read before the forecast, matching writeToParcel.
        tides = new ArrayList<>();
        in.readTypedList(tides, Tide.CREATOR);
        // A null forecast written by writeParcelable comes back as null.
        forecast = in.readParcelable(Forecast.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: tides first, then forecast.
        dest.writeTypedList(tides);
        dest.writeParcelable(forecast, flags);
    }

    public static final Parcelable.Creator<WeatherAndTides> CREATOR = new Parcelable.Creator<WeatherAndTides>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         */
        @Override
        public WeatherAndTides createFromParcel (Parcel source) {
            return new WeatherAndTides(source);
        }
        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         */
        @Override
        public WeatherAndTides[] newArray (int size) {
            return new WeatherAndTides[size];
        }
    };
}
