/*
 * Holds a saved weather place with an id, a request number, and nested Spot and MapLocation
 * objects, and passes it between components as a Parcelable. Each nested object is written with
 * writeParcelable and read with its own class loader, so either may be null and comes back null.
 * Setters allow building or changing an entry locally. Location extends this class without adding
 * fields and reuses its parcel layout.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A saved weather place: either a spot or a map location. Id -1 marks the "Near me" entry.
 */
public class WeatherLocation implements Parcelable {

    @SerializedName("id")
    private int id;

    /**
     * The number the weather details are requested by.
     */
    @SerializedName("number")
    private int number;

    @SerializedName("spot")
    private Spot spot;

    @SerializedName("location")
    private MapLocation mapLocation;

    public WeatherLocation() {
    }

    /**
     * Reads id, number, spot, then map location, in writeToParcel's order. Subclasses such as
     * Location reach this constructor through super.
     */
    public WeatherLocation(Parcel source) {
        this.id = source.readInt();
        this.number = source.readInt();
        this.spot = source.readParcelable(Spot.class.getClassLoader());
        this.mapLocation = source.readParcelable(MapLocation.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Spot getSpot() {
        return spot;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    public MapLocation getMapLocation() {
        return mapLocation;
    }

    public void setMapLocation(MapLocation mapLocation) {
        this.mapLocation = mapLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.number);
        // Flags pass through to the spot, which passes them on to its user.
        dest.writeParcelable(this.spot, flags);
        dest.writeParcelable(this.mapLocation, flags);
    }

    public static final Parcelable.Creator<WeatherLocation> CREATOR = new Parcelable.Creator<WeatherLocation>() {
        @Override
        public WeatherLocation createFromParcel(Parcel source) {
            return new WeatherLocation(source);
        }

        @Override
        public WeatherLocation[] newArray(int size) {
            return new WeatherLocation[size];
        }
    };
}
