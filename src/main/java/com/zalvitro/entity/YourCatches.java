/*
 * Holds a list of catches that Gson fills from the JSON key "catches" and that can travel between
 * Android components as a Parcel.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YourCatches implements Parcelable {
    @SerializedName("catches")
    private List<FishCatch> catches;

    protected YourCatches(Parcel in) {
        // Must mirror writeToParcel: the list is read as typed entries with FishCatch's creator,
        // the pairing that writeTypedList expects.
        catches = in.createTypedArrayList(FishCatch.CREATOR);
    }

    public List<FishCatch> getCatches() {
        return catches;
    }

    public void setCatches(List<FishCatch> catches) {
        this.catches = catches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(catches);
    }

    public static final Creator<YourCatches> CREATOR = new Creator<YourCatches>() {
        @Override
        public YourCatches createFromParcel(Parcel in) {
            return new YourCatches(in);
        }

        @Override
        public YourCatches[] newArray(int size) {
            return new YourCatches[size];
        }
    };
}
