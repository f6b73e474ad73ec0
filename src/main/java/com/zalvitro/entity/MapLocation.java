/*
 * Holds a search place that Gson fills from JSON and that travels between components as a
 * Parcelable. The Parcel constructor and writeToParcel share one field order: id, four strings,
 * then two doubles. A new field must go at the same position in both. Only id and placeName have
 * setters, so callers can build or relabel an entry by hand.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A named place from the location search. Id -1 stands for the device's own position.
 */
public class MapLocation implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String placeName;

    @SerializedName("admin_name")
    private String adminName;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("postal_code")
    private String postalCode;

    /**
     * Latitude and longitude are degrees. An absent key leaves Java's default 0.0, which is a real
     * coordinate rather than a missing value.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray
     * serves typed array reads.
     */
    public static final Parcelable.Creator<MapLocation> CREATOR = new Parcelable.Creator<MapLocation>() {

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }

        @Override
        public MapLocation createFromParcel(Parcel source) {
            return new MapLocation(source);
        }
    };

    public MapLocation() {
    }

    /**
     * Order must stay int, string × 4, double × 2 to match writeToParcel. One mismatch shifts
     * every later read.
     */
    public MapLocation(Parcel in) {
        id = in.readInt();
        placeName = in.readString();
        adminName = in.readString();
        countryCode = in.readString();
        postalCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(placeName);
        dest.writeString(adminName);
        dest.writeString(countryCode);
        dest.writeString(postalCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
