/*
 * Gson fills a spot from JSON, including its nested owner, and the spot passes between components
 * as a Parcelable. Setters let screens build or edit a spot locally. writeToParcel and the Parcel
 * constructor handle fields in one fixed order ending with the User, so both must change together.
 * The follow flag travels as an int: 1 or 0 is written, and any non-zero value reads back as true.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Fishing spot filled from JSON and passed as a Parcelable. The image is a URL from the server or
 * a local file path before upload.
 */
public class Spot implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("comment")
    private String comment;

    @SerializedName("image")
    private String image;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Coordinates are doubles written with writeDouble, so no precision is lost across a Parcel.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("is_following")
    private boolean following;

    @SerializedName("followers_count")
    private int followersCount;

    @SerializedName("catches_count")
    private int catchesCount;

    @SerializedName("user")
    private User user;

    /**
     * Android looks up this static field by name to rebuild a Spot, for example when
     * WeatherLocation reads its nested spot.
     */
    public static final Parcelable.Creator<Spot> CREATOR = new Parcelable.Creator<Spot>() {

        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }

        @Override
        public Spot createFromParcel(Parcel source) {
            return new Spot(source);
        }
    };

    /**
     * Used by Gson and by callers building a spot by hand. Numbers start at 0, following at false,
     * and references at null.
     */
    public Spot() {
    }

    /**
     * Mirrors writeToParcel.
     */
    public Spot(Parcel in) {
        id = in.readInt();
        name = in.readString();
        comment = in.readString();
        image = in.readString();
        thumbnail = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Parcel has no boolean read here, so the flag comes back from an int. Any non-zero value
        // counts as true.
        following = in.readInt() != 0;
        followersCount = in.readInt();
        catchesCount = in.readInt();
        // User's class loader is needed to find its CREATOR. A user written as null comes back as
        // null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCatchesCount() {
        return catchesCount;
    }

    public void setCatchesCount(int catchesCount) {
        this.catchesCount = catchesCount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The name, which the spots map shows as the marker title.
     */
    @Override
    public String toString() {
        // Returns null when no name is set, since it hands back getName unchanged.
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(image);
        dest.writeString(thumbnail);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(following ? 1 : 0);
        dest.writeInt(followersCount);
        dest.writeInt(catchesCount);
        // Flags are passed on so the nested user is written under the same write flags.
        dest.writeParcelable(user, flags);
    }
}
