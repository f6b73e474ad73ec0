package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped habitat details, parcelable so they can be passed between components.
 */
public class Habitat implements Parcelable {

    @SerializedName("taste")
    private double taste;

    @SerializedName("how_to_spot")
    private String howToSpot;

    /**
     * maxLength and maxSize stay as the strings the JSON sends. Nothing here parses them as
     * numbers.
     */
    @SerializedName("max_length")
    private String maxLength;

    @SerializedName("map_image")
    private String mapImage;

    @SerializedName("method")
    private String method;

    @SerializedName("where")
    private String where;

    @SerializedName("max_size")
    private String maxSize;

    public Habitat() {
    }

    /**
     * Read order must match writeToParcel: taste first, then the six strings in declaration order.
     * The strings all share one type, so a swap goes unnoticed and silently moves values between
     * fields.
     */
    public Habitat(Parcel source){
        this.taste = source.readDouble();
        this.howToSpot = source.readString();
        this.maxLength = source.readString();
        this.mapImage = source.readString();
        this.method = source.readString();
        this.where = source.readString();
        this.maxSize = source.readString();
    }

    public double getTaste() {
        return taste;
    }

    public void setTaste(double taste) {
        this.taste = taste;
    }

    public String getHowToSpot() {
        return howToSpot;
    }

    public void setHowToSpot(String howToSpot) {
        this.howToSpot = howToSpot;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null, so any string field may be unset and still
        // round-trips.
        dest.writeDouble(this.taste);
        dest.writeString(this.howToSpot);
        dest.writeString(this.maxLength);
        dest.writeString(this.mapImage);
        dest.writeString(this.method);
        dest.writeString(this.where);
        dest.writeString(this.maxSize);
    }

    public static final Creator<Habitat> CREATOR = new Creator<Habitat>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link android.os.Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public Habitat createFromParcel(Parcel source) {
            return new Habitat(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public Habitat[] newArray(int size) {
            return new Habitat[size];
        }
    };

}
