/*
 * Adds no fields, so its parcel layout is the one WeatherLocation defines. Its own CREATOR makes
 * createFromParcel return a Location instead of a WeatherLocation.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's "default_weather_location": the same object as WeatherLocation.
 */
public class Location extends WeatherLocation {

    public Location(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
