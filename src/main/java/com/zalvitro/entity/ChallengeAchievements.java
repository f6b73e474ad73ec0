/*
 * Pairs a score with a prize string. Gson fills them from "score" and "prize", and the parcel
 * holds them as an int followed by a string.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a challenge entry: the points scored and the prize won ("gold", "silver", "bronze" or
 * empty).
 */
public class ChallengeAchievements implements Parcelable {

    @SerializedName("score")
    private int score;

    @SerializedName("prize")
    private String prize;

    public ChallengeAchievements() {
    }

    /**
     * Reads in the order writeToParcel writes: score first, then prize.
     */
    public ChallengeAchievements(Parcel source) {
        this.score = source.readInt();
        this.prize = source.readString();
    }

    public int getScore() {
        return score;
    }

    public String getPrize() {
        return prize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.score);
        dest.writeString(this.prize);
    }

    public static final Parcelable.Creator<ChallengeAchievements> CREATOR = new Parcelable.Creator<ChallengeAchievements>() {
        @Override
        public ChallengeAchievements createFromParcel(Parcel source) {
            return new ChallengeAchievements(source);
        }

        @Override
        public ChallengeAchievements[] newArray(int size) {
            return new ChallengeAchievements[size];
        }
    };
}
