/*
 * Pairs a User with one FishCatch, taken from the JSON user and catch keys, and parcels both as
 * nested Parcelables. The Parcel constructor reads the user and then the catch, the order
 * writeToParcel writes them, and passes each class's own loader.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserCatch implements Parcelable {

    @SerializedName("user")
    private User user;

    @SerializedName("catch")
    private FishCatch fishCatch;

    public static final Parcelable.Creator<UserCatch> CREATOR = new Parcelable.Creator<UserCatch>() {

        @Override
        public UserCatch[] newArray(int size) {
            return new UserCatch[size];
        }

        @Override
        public UserCatch createFromParcel(Parcel source) {
            return new UserCatch(source);
        }
    };

    public UserCatch() {
    }

    /**
     * Either field comes back null if it was null when written, because writeParcelable records a
     * null marker.
     */
    public UserCatch(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.fishCatch = in.readParcelable(FishCatch.class.getClassLoader());
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public FishCatch getFishCatch() {
        return fishCatch;
    }

    public void setFishCatch(FishCatch fishCatch) {
        this.fishCatch = fishCatch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.fishCatch, flags);
    }
}
