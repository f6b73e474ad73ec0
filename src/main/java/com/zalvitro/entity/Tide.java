package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One tide reading from JSON, parcelable. Its keys are upper-case and must match exactly.
 */
public class Tide implements Parcelable {

    @SerializedName("TIDE_HEIGHT")
    private double height;

    /**
     * utcAt and at stay as strings. No time parsing happens here.
     */
    @SerializedName("UTC_AT")
    private String utcAt;

    @SerializedName("AT")
    private String at;

    @SerializedName("TIDE_STATE")
    private String state;

    public Tide() {
    }

    /**
     * Read order must match writeToParcel: height, utcAt, at, state. The three strings share one
     * type, so swapping two silently swaps their values.
     */
    public Tide(Parcel source){
        this.height = source.readDouble();
        this.utcAt = source.readString();
        this.at = source.readString();
        this.state = source.readString();
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getUtcAt() {
        return utcAt;
    }

    public void setUtcAt(String utcAt) {
        this.utcAt = utcAt;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString carries null, so any of the string fields may be unset.
        dest.writeDouble(this.height);
        dest.writeString(this.utcAt);
        dest.writeString(this.at);
        dest.writeString(this.state);

    }

    public static final Creator<Tide> CREATOR = new Creator<Tide>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link android.os.Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public Tide createFromParcel(Parcel source) {
            return new Tide(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public Tide[] newArray(int size) {
            return new Tide[size];
        }
    };
}
