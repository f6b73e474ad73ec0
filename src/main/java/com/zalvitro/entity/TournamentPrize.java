/*
 * Holds a prize row that Gson fills from the name and description keys and that passes as a
 * Parcelable. The Parcel constructor reads the two strings in the order writeToParcel writes them,
 * name first, so the two must stay in step.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One prize row of a tournament, e.g. name "1st place" with its description.
 */
public class TournamentPrize implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * Gson and callers use this empty constructor. Both fields stay null until JSON or a Parcel
     * fills them.
     */
    public TournamentPrize() {
    }

    public TournamentPrize(Parcel source) {
        this.name = source.readString();
        this.description = source.readString();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    /**
     * Android looks up this static field by name to rebuild prizes from a Parcel. newArray serves
     * array reads.
     */
    public static final Parcelable.Creator<TournamentPrize> CREATOR = new Parcelable.Creator<TournamentPrize>() {
        @Override
        public TournamentPrize createFromParcel(Parcel source) {
            return new TournamentPrize(source);
        }

        @Override
        public TournamentPrize[] newArray(int size) {
            return new TournamentPrize[size];
        }
    };
}
