/*
 * Detailed data for one fish species, carried inside FishProfile, mapped by Gson and Parcelable.
 * Unlike in Fish, the biggest and heaviest catches here are whole FishCatch objects, and a
 * Challenge rides along; each is written with writeParcelable and read with the class loader of
 * its type. The write and read sequences keep one shared order that must be changed in step.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FishProfileInfo implements Parcelable {

    @SerializedName("scientific_name")
    private String scientificName;

    @SerializedName("is_following")
    private boolean following;

    /**
     * Initialized at its declaration so that the Parcel constructor, whose body runs after field
     * initializers, already has a list for readStringList to fill.
     */
    @SerializedName("images")
    private ArrayList<String> images = new ArrayList<String>();

    @SerializedName("catches_count")
    private int catchesCount;

    @SerializedName("followers_count")
    private int followersCount;

    @SerializedName("spots_count")
    private int spotsCount;

    @SerializedName("new_name")
    private String newName;

    @SerializedName("name")
    private String name;

    /**
     * These keys hold whole FishCatch objects here, parceled with writeParcelable, so FishCatch
     * must be Parcelable.
     */
    @SerializedName("biggest_catch")
    private FishCatch biggestCatch;

    @SerializedName("heaviest_catch")
    private FishCatch heaviestCatch;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("id")
    private int id;

    @SerializedName("challenge")
    private Challenge challenge;

    public String getScientificName() {
        return scientificName;
    }

    public void setScientificName(String scientificName) {
        this.scientificName = scientificName;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FishCatch getBiggestCatch() {
        return biggestCatch;
    }

    public void setBiggestCatch(FishCatch biggestCatch) {
        this.biggestCatch = biggestCatch;
    }

    public int getSpotsCount() {
        return spotsCount;
    }

    public void setSpotsCount(int spotsCount) {
        this.spotsCount = spotsCount;
    }

    @SuppressWarnings("unused")
    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getCatchesCount() {
        return catchesCount;
    }

    public void setCatchesCount(int catchesCount) {
        this.catchesCount = catchesCount;
    }

    public FishCatch getHeaviestCatch() {
        return heaviestCatch;
    }

    public void setHeaviestCatch(FishCatch heaviestCatch) {
        this.heaviestCatch = heaviestCatch;
    }

    @SuppressWarnings("unused")
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @SuppressWarnings("unused")
    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scientificName);
        dest.writeInt(following? 1 : 0);
        dest.writeStringList(images);
        dest.writeInt(id);
        dest.writeString(newName);
        dest.writeString(name);

        // writeParcelable stores the class name along with the data; a null catch is written as
        // null and read back as null.
        dest.writeParcelable(biggestCatch, flags);
        dest.writeInt(spotsCount);
        dest.writeInt(followersCount);
        dest.writeInt(catchesCount);
        dest.writeParcelable(heaviestCatch, flags);
        dest.writeString(thumbnail);
        dest.writeParcelable(challenge, flags);
    }

    /**
     * Reads in writeToParcel's order. images is not reset here because its declaration already
     * supplies an empty list, which readStringList fills; a null list written on the other side
     * therefore arrives as an empty list.
     */
    public FishProfileInfo(Parcel in){
        scientificName = in.readString();
        following = in.readInt() == 1;
        in.readStringList(images);
        id = in.readInt();
        newName = in.readString();
        name = in.readString();

        // readParcelable needs a class loader that can load the class named in the Parcel;
        // FishCatch's loader serves for both catches.
        biggestCatch = in.readParcelable(FishCatch.class.getClassLoader());
        spotsCount = in.readInt();
        followersCount = in.readInt();
        catchesCount = in.readInt();
        heaviestCatch = in.readParcelable(FishCatch.class.getClassLoader());
        thumbnail = in.readString();
        // Read last to match its last place in writeToParcel.
        challenge = in.readParcelable(Challenge.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild FishProfileInfo objects, including those nested
     * inside FishProfile.
     */
    public static final Creator<FishProfileInfo> CREATOR = new Creator<FishProfileInfo>() {

        @Override
        public FishProfileInfo createFromParcel(Parcel source) {
            return new FishProfileInfo(source);
        }

        @Override
        public FishProfileInfo[] newArray(int size) {
            return new FishProfileInfo[size];
        }
    };

}
