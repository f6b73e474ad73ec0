/*
 * Gson-built summary holding a list of Round and four counts. It is parcelled as a typed list
 * followed by the counts in a fixed order. The list is rebuilt through Round.CREATOR, so both
 * sides of the parcel depend on Round's own parcel format.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's results over all challenge rounds: one entry per round and the cup totals.
 */
public class ChallengeSummary implements Parcelable {

    @SerializedName("rounds")
    private List<Round> rounds;

    @SerializedName("achievements_count")
    private int achievementsCount;

    @SerializedName("gold_count")
    private int goldCount;

    @SerializedName("silver_count")
    private int silverCount;

    @SerializedName("bronze_count")
    private int bronzeCount;

    public ChallengeSummary() {
    }

    public ChallengeSummary(Parcel source) {
        // createTypedArrayList rebuilds each Round with Round.CREATOR, since writeTypedList stores
        // no class names. A list written as null comes back as null.
        this.rounds = source.createTypedArrayList(Round.CREATOR);
        // Counts are read in write order: achievements, gold, silver, bronze.
        this.achievementsCount = source.readInt();
        this.goldCount = source.readInt();
        this.silverCount = source.readInt();
        this.bronzeCount = source.readInt();
    }

    public List<Round> getRounds() {
        return rounds;
    }

    public int getAchievementsCount() {
        return achievementsCount;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public int getSilverCount() {
        return silverCount;
    }

    public int getBronzeCount() {
        return bronzeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores the items without class names, so reading must use
        // createTypedArrayList with Round.CREATOR.
        dest.writeTypedList(this.rounds);
        dest.writeInt(this.achievementsCount);
        dest.writeInt(this.goldCount);
        dest.writeInt(this.silverCount);
        dest.writeInt(this.bronzeCount);
    }

    public static final Parcelable.Creator<ChallengeSummary> CREATOR = new Parcelable.Creator<ChallengeSummary>() {
        @Override
        public ChallengeSummary createFromParcel(Parcel source) {
            return new ChallengeSummary(source);
        }

        @Override
        public ChallengeSummary[] newArray(int size) {
            return new ChallengeSummary[size];
        }
    };
}
