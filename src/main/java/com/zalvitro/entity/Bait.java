/*
 * Bait record filled by Gson from the id, name, thumbnail and image keys and passed on as a
 * Parcelable. The parcel holds the id as an int and then three strings, which the parcel
 * constructor reads in the same order.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bait the catch was made with. The thumbnail is shown in lists and the image opens full size.
 */
public class Bait implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("image")
    private String image;

    public static final Parcelable.Creator<Bait> CREATOR = new Parcelable.Creator<Bait>() {

        @Override
        public Bait[] newArray(int size) {
            return new Bait[size];
        }

        @Override
        public Bait createFromParcel(Parcel source) {
            return new Bait(source);
        }
    };

    public Bait() {
    }

    /**
     * Reads fields in writeToParcel's order: id, name, thumbnail, image.
     */
    public Bait(Parcel in) {
        id = in.readInt();
        name = in.readString();
        thumbnail = in.readString();
        image = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(image);
    }
}
