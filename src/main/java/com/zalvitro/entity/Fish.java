/*
 * Describes one fish species as Gson fills it from JSON and carries it between Android components
 * as a Parcelable. writeToParcel and the public Parcel constructor, used by CREATOR, move the
 * fields in one fixed order that differs from the declaration order, so a change to one side needs
 * the same change at the same place on the other. The no-argument constructor leaves every field
 * at its Java default, for code that builds an instance and fills it with setters.
 * FishDeserializer hands instances out wrapped in CachedFishWrapper.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Fish implements Parcelable {
    @SerializedName("scientific_name")
    private String scientificName;

    @SerializedName("is_following")
    private boolean following;

    @SerializedName("images")
    private ArrayList<String> images;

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
     * Here biggest_catch and heaviest_catch arrive as plain numbers, whereas FishProfileInfo maps
     * the same keys to whole FishCatch objects.
     */
    @SerializedName("biggest_catch")
    private double biggestCatch;

    @SerializedName("heaviest_catch")
    private double heaviestCatch;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("id")
    private int id;

    // Spot Catches Count
    @SerializedName("spot_catches_count")
    private int spotCatchesCount;

    /**
     * The JSON key min_length maps to this differently named field; Gson follows the annotation
     * string, so the Java name can change freely but the string cannot.
     */
    @SerializedName("min_length")
    private double tournamentMinLength;

    public double getBiggestCatch() {
        return biggestCatch;
    }

    public void setBiggestCatch(double biggestCatch) {
        this.biggestCatch = biggestCatch;
    }

    public int getSpotsCount() {
        return spotsCount;
    }

    public void setSpotsCount(int spotsCount) {
        this.spotsCount = spotsCount;
    }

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

    public double getHeaviestCatch() {
        return heaviestCatch;
    }

    public void setHeaviestCatch(double heaviestCatch) {
        this.heaviestCatch = heaviestCatch;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getSpotCatchesCount() {
        return spotCatchesCount;
    }

    public void setSpotCatchesCount(int spotCatchesCount) {
        this.spotCatchesCount = spotCatchesCount;
    }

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

    public double getTournamentMinLength() {
        return tournamentMinLength;
    }

    public void setTournamentMinLength(double tournamentMinLength) {
        this.tournamentMinLength = tournamentMinLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; Android finds this field by name to rebuild Fish objects and arrays
     * of them.
     */
    public static final Creator<Fish> CREATOR = new Creator<Fish>() {
        @Override
        public Fish createFromParcel(Parcel in) {
            return new Fish(in);
        }

        @Override
        public Fish[] newArray(int size) {
            return new Fish[size];
        }
    };

    /**
     * Leaves images null and all numbers at zero; writeToParcel still works, since writeStringList
     * accepts a null list.
     */
    public Fish() {

    }

    /**
     * Reads values in the exact order writeToParcel writes them. images gets a fresh empty list
     * first because readStringList fills an existing list rather than returning one. As a result,
     * a null images list written by writeToParcel comes back as an empty list.
     */
    public Fish(Parcel in) {
        images = new ArrayList<>();
        scientificName = in.readString();
        // Only exactly 1 reads as true, matching the 1 or 0 written by writeToParcel.
        following = in.readInt() == 1;
        in.readStringList(images);
        id = in.readInt();
        newName = in.readString();
        name = in.readString();

        // The numeric block keeps the write order: a double, three ints, then a double. Swapping
        // spotsCount and followersCount here without the same swap in writeToParcel would exchange
        // their values with no error.
        biggestCatch = in.readDouble();
        spotsCount = in.readInt();
        followersCount = in.readInt();
        catchesCount = in.readInt();
        heaviestCatch = in.readDouble();
        thumbnail = in.readString();
        spotCatchesCount = in.readInt();

        // Read last because it is written last; any new field has to be appended at the same end
        // on both sides.
        tournamentMinLength = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scientificName);
        dest.writeInt(following? 1 : 0);
        dest.writeStringList(images);
        dest.writeInt(id);
        dest.writeString(newName);
        dest.writeString(name);

        dest.writeDouble(biggestCatch);
        dest.writeInt(spotsCount);
        dest.writeInt(followersCount);
        dest.writeInt(catchesCount);
        dest.writeDouble(heaviestCatch);
        dest.writeString(thumbnail);
        dest.writeInt(spotCatchesCount);

        dest.writeDouble(tournamentMinLength);
    }

}
