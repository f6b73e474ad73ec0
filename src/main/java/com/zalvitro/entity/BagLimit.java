/*
 * Holds one state's minimum size, maximum size and bag limit, all as strings. Gson fills them from
 * the JSON keys in the annotations. The object travels as a Parcelable, with the parcel
 * constructor reading the four strings back in the order writeToParcel writes them.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A state's size and bag limits for one fish. Sizes are text as the server words them.
 */
public class BagLimit implements Parcelable {

    @SerializedName("state")
    private String state;

    @SerializedName("min_size")
    private String minSize;

    @SerializedName("max_size")
    private String maxSize;

    @SerializedName("bag_limit")
    private String bagLimit;

    public static final Parcelable.Creator<BagLimit> CREATOR = new Parcelable.Creator<BagLimit>() {

        @Override
        public BagLimit[] newArray(int size) {
            return new BagLimit[size];
        }

        @Override
        public BagLimit createFromParcel(Parcel source) {
            return new BagLimit(source);
        }
    };

    /**
     * Gson uses this constructor when it builds the object from JSON.
     */
    public BagLimit() {
    }

    /**
     * Reads in writeToParcel's order: state, minSize, maxSize, bagLimit. All four are strings, so
     * a swapped order would move values between fields without any error.
     */
    public BagLimit(Parcel in) {
        state = in.readString();
        minSize = in.readString();
        maxSize = in.readString();
        bagLimit = in.readString();
    }

    public String getState() {
        return state;
    }

    public String getMinSize() {
        return minSize;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public String getBagLimit() {
        return bagLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(minSize);
        dest.writeString(maxSize);
        dest.writeString(bagLimit);
    }
}
