/*
 * Holds a gear item that Gson fills from JSON keys and that is passed between Android components
 * as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which undoes
 * writeToParcel, so the two methods must be changed together.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended gear item of a challenge: name, image and the web page it opens.
 */
public class Gear implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("web_link")
    private String webLink;

    public Gear() {
    }

    /**
     * Reads name, imageUrl and webLink in the order writeToParcel writes them. Swapping two reads
     * would silently put one string into the other field.
     */
    public Gear(Parcel source) {
        this.name = source.readString();
        this.imageUrl = source.readString();
        this.webLink = source.readString();
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebLink() {
        return webLink;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.webLink);
    }

    public static final Parcelable.Creator<Gear> CREATOR = new Parcelable.Creator<Gear>() {
        @Override
        public Gear createFromParcel(Parcel source) {
            return new Gear(source);
        }

        @Override
        public Gear[] newArray(int size) {
            return new Gear[size];
        }
    };
}
