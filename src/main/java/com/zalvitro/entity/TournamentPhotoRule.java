/*
 * Carries a description and a list of rule strings for tournament photos, read from JSON and
 * passed between components as a Parcelable. The Parcel constructor reads the description and then
 * the list, in the order writeToParcel writes them.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TournamentPhotoRule implements Parcelable {

    @SerializedName("description")
    private String description;

    @SerializedName("rules")
    private ArrayList<String> rules;

    public static final Parcelable.Creator<TournamentPhotoRule> CREATOR = new Parcelable.Creator<TournamentPhotoRule>() {

        @Override
        public TournamentPhotoRule createFromParcel(Parcel source) {
            return new TournamentPhotoRule(source);
        }

        @Override
        public TournamentPhotoRule[] newArray(int size) {
            return new TournamentPhotoRule[size];
        }
    };

    /**
     * Leaves both fields null until they are set.
     */
    public TournamentPhotoRule() {
    }

    public TournamentPhotoRule(Parcel in) {
        this.description = in.readString();
        // readStringList appends into an existing list, so an empty ArrayList is created first for
        // it to fill.
        this.rules = new ArrayList<>();
        in.readStringList(this.rules);
    }

    public void setRules(ArrayList<String> rules) {
        this.rules = rules;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getRules() {
        return rules;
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
        dest.writeString(this.description);
        // Rules go after the description; the Parcel constructor relies on this order.
        dest.writeStringList(this.rules);
    }
}
