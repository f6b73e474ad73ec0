/*
 * Holds a round that Gson fills from JSON and that passes between screens as a Parcelable. The
 * Parcel constructor reads fields in the order writeToParcel writes them: id, number, two prize
 * strings, the challenge list, the how-it-works map, points, then rank. Challenges go through
 * Challenge.CREATOR. The how-it-works data travels as a plain Map, which readMap copies into a
 * HowItWorks created beforehand.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One challenge round: its prize, how-it-works entries and challenges, plus the user's points and
 * rank in it.
 */
public class Round implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("number")
    private int number;

    @SerializedName("prize_img_url")
    private String prizeImgUrl;

    @SerializedName("prize_description")
    private String prizeDescription;

    @SerializedName("challenges")
    private List<Challenge> challengesList;

    /**
     * A JSON array of {title, description}, read by HowItWorksDeserializer.
     */
    @SerializedName("how_it_works")
    private HowItWorks howItWorks;

    /**
     * The user's points in this round. An absent key leaves 0.
     */
    @SerializedName("points_total")
    private int pointsTotal;

    /**
     * Kept as the string the server sends, not parsed into a number.
     */
    @SerializedName("rank")
    private String rank;

    public Round() {
    }

    public Round(Parcel source) {
        this.id = source.readInt();
        this.number = source.readInt();
        this.prizeImgUrl = source.readString();
        this.prizeDescription = source.readString();
        // Pairs with writeTypedList and builds each entry through Challenge.CREATOR. A list
        // written as null reads back as null.
        this.challengesList = source.createTypedArrayList(Challenge.CREATOR);
        this.howItWorks = new HowItWorks();
        // readMap fills an existing map instead of returning one, so the HowItWorks must be
        // created first. The String class loader is passed for the map's values.
        source.readMap(this.howItWorks, String.class.getClassLoader());
        this.pointsTotal = source.readInt();
        this.rank = source.readString();
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getPrizeImgUrl() {
        return prizeImgUrl;
    }

    public String getPrizeDescription() {
        return prizeDescription;
    }

    public List<Challenge> getChallengesList() {
        return challengesList;
    }

    public HowItWorks getHowItWorks() {
        return howItWorks;
    }

    public int getPointsTotal() {
        return pointsTotal;
    }

    public String getRank() {
        return rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.number);
        dest.writeString(this.prizeImgUrl);
        dest.writeString(this.prizeDescription);
        dest.writeTypedList(this.challengesList);
        // A null map is written as -1 and read back as an empty HowItWorks.
        dest.writeMap(this.howItWorks);
        dest.writeInt(this.pointsTotal);
        dest.writeString(this.rank);
    }

    public static final Parcelable.Creator<Round> CREATOR = new Parcelable.Creator<Round>() {
        @Override
        public Round createFromParcel(Parcel source) {
            return new Round(source);
        }

        @Override
        public Round[] newArray(int size) {
            return new Round[size];
        }
    };
}
