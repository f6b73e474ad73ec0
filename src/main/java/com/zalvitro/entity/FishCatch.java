/*
 * One catch as Gson reads it from JSON, with nested fish, bait, user, weather, a spots list and
 * challenge results, passed between components as a Parcelable. writeToParcel and the parcel
 * constructor walk the same seventeen fields in one fixed order, so a new field must be added at
 * the same place in both. Unit conversions are handed to FishMeasureHelper, and setters let
 * callers fill or change any field.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvitro.util.FishMeasureHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * One catch. Weight is kept in grams and length in centimetres, as the server sends them.
 * An id of 0 means the catch is not stored on the server yet.
 */
public class FishCatch implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("fish")
    private Fish fish;

    @SerializedName("bait")
    private Bait bait;

    @SerializedName("user")
    private User user;

    /**
     * Parcelled with writeList, so each element goes in with its class name; a null list comes
     * back as null.
     */
    @SerializedName("spots")
    private ArrayList<Spot> spots;

    @SerializedName("weather")
    private Weather weather;

    @SerializedName("date_caught")
    private Date date;

    /**
     * latitude and longitude default to 0 when the JSON omits them.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("length")
    private double length;

    @SerializedName("weight")
    private double weight;

    /**
     * An int rating, 0 when the JSON has none.
     */
    @SerializedName("rating")
    private int rating;

    /**
     * image and thumbnail are kept as the strings the JSON gives.
     */
    @SerializedName("image")
    private String image;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("comment")
    private String comment;

    /**
     * 0 when the JSON has no rank.
     */
    @SerializedName("tournament_rank")
    private int tournamentRank;

    /**
     * Null when the JSON has none; writeParcelable and readParcelable carry the null through.
     */
    @SerializedName("challenge_achievements")
    private ChallengeAchievements challengeAchievements;

    public static final Parcelable.Creator<FishCatch> CREATOR = new Parcelable.Creator<FishCatch>() {

        @Override
        public FishCatch[] newArray(int size) {
            return new FishCatch[size];
        }

        @Override
        public FishCatch createFromParcel(Parcel source) {
            return new FishCatch(source);
        }
    };

    public FishCatch() {
    }

    /**
     * Mirrors writeToParcel. Nested objects and the spots list carry their class names, so cached
     * wrappers come back as wrappers.
     */
    public FishCatch(Parcel in) {
        id = in.readInt();
        // Each nested object is read with its own class loader, which readParcelable needs to find
        // the class named in the parcel.
        fish = in.readParcelable(Fish.class.getClassLoader());
        bait = in.readParcelable(Bait.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        // readArrayList returns an ArrayList here, or null if null was written.
        spots = in.readArrayList(Spot.class.getClassLoader());
        weather = in.readParcelable(Weather.class.getClassLoader());
        // 0 marks a missing date, as in Challenge.
        long time = in.readLong();
        date = time == 0 ? null : new Date(time);
        // The four doubles come in write order: latitude, longitude, length, weight. Reading them
        // in another order would swap values without any error.
        latitude = in.readDouble();
        longitude = in.readDouble();
        length = in.readDouble();
        weight = in.readDouble();
        // Then come rating, the three strings and the rank, as writeToParcel lays them out.
        rating = in.readInt();
        image = in.readString();
        thumbnail = in.readString();
        comment = in.readString();
        tournamentRank = in.readInt();
        challengeAchievements = in.readParcelable(ChallengeAchievements.class.getClassLoader());
    }

    /**
     * Passes the stored weight to FishMeasureHelper; no conversion happens in this class.
     */
    public double getWeightInKg() {
        return FishMeasureHelper.getWeightInKg(getWeight());
    }

    /**
     * Passes the stored length to FishMeasureHelper for conversion.
     */
    public double getLengthInMeters() {
        return FishMeasureHelper.getLengthInMeters(getLength());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public Bait getBait() {
        return bait;
    }

    public void setBait(Bait bait) {
        this.bait = bait;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Spot> getSpots() {
        return spots;
    }

    public void setSpots(ArrayList<Spot> spots) {
        this.spots = spots;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public Fish getFish() {
        return fish;
    }

    public void setFish(Fish fish) {
        this.fish = fish;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getTournamentRank() {
        return tournamentRank;
    }

    public void setTournamentRank(int tournamentRank) {
        this.tournamentRank = tournamentRank;
    }

    public ChallengeAchievements getChallengeAchievements() {
        return challengeAchievements;
    }

    public void setChallengeAchievements(ChallengeAchievements challengeAchievements) {
        this.challengeAchievements = challengeAchievements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first field; every write below has a matching read at the same position in the
        // parcel constructor.
        dest.writeInt(id);
        // Nested objects go in with their class names, which lets the reader rebuild their
        // concrete classes.
        dest.writeParcelable(fish, flags);
        dest.writeParcelable(bait, flags);
        dest.writeParcelable(user, flags);
        dest.writeList(spots);
        dest.writeParcelable(weather, flags);
        dest.writeLong(date == null ? 0 : date.getTime());
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(length);
        dest.writeDouble(weight);
        dest.writeInt(rating);
        dest.writeString(image);
        dest.writeString(thumbnail);
        dest.writeString(comment);
        dest.writeInt(tournamentRank);
        // The last field, so a field appended after it must also be read last in the parcel
        // constructor.
        dest.writeParcelable(challengeAchievements, flags);
    }
}
