/*
 * Holds four time strings that Gson fills from the sunrise, sunset, moonrise and moonset keys, and
 * passes them between components as a Parcelable. The values are kept unparsed; any formatting or
 * time arithmetic is left to callers. The Parcel constructor reads the strings in the same order
 * writeToParcel writes them. Swapping two lines on one side would silently exchange, for example,
 * sunrise and sunset.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Sun and moon times of one day, kept as the strings the feed sends (e.g. "06:12 AM").
 */
public class WeatherAstronomy implements Parcelable {

    @SerializedName("sunrise")
    private String sunrise;

    @SerializedName("sunset")
    private String sunset;

    @SerializedName("moonrise")
    private String moonrise;

    @SerializedName("moonset")
    private String moonset;

    public WeatherAstronomy() {
    }

    /**
     * A key missing from the JSON stays null and survives the round trip as null, because
     * writeString and readString carry nulls.
     */
    public WeatherAstronomy(Parcel source) {
        this.sunrise = source.readString();
        this.sunset = source.readString();
        this.moonrise = source.readString();
        this.moonset = source.readString();
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sunrise);
        dest.writeString(this.sunset);
        dest.writeString(this.moonrise);
        dest.writeString(this.moonset);
    }

    public static final Parcelable.Creator<WeatherAstronomy> CREATOR = new Parcelable.Creator<WeatherAstronomy>() {
        @Override
        public WeatherAstronomy createFromParcel(Parcel source) {
            return new WeatherAstronomy(source);
        }

        @Override
        public WeatherAstronomy[] newArray(int size) {
            return new WeatherAstronomy[size];
        }
    };
}
