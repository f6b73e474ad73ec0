/*
 * Describes a tournament that Gson reads and that is passed between Android components as a
 * Parcel. Gson fills fields through the annotated JSON names, and the Parcel constructor and
 * writeToParcel mirror each other field for field. Dates cross the Parcel as text. writeToParcel
 * formats them with a pattern taken from the app's string resources under a Canadian locale, and
 * the constructor parses them back through DateHelper, so both sides must agree on that pattern.
 * Lists cross either as plain string lists or as generic lists rebuilt with a class loader.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitro.ZalvitroApplication;
import com.zalvitro.R;
import com.zalvitro.util.DateHelper;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Tournament implements Parcelable {
    /**
     * The three known values for type, declared on one line. The type field itself is a free
     * string that is not checked against them.
     */
    public static final String TYPE_GAME_FISH = "game_fish", TYPE_LONGEST_CATCH = "longest_catch", TYPE_BIGGEST_BAG = "biggest_bag";

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("prize_description")
    private String prizeDescription;

    /**
     * Both dates must be non-null before parceling, because writeToParcel calls getTime() on them.
     */
    @SerializedName("start_date")
    private Date startDate;

    @SerializedName("end_date")
    private Date endDate;

    @SerializedName("type")
    private String type;

    @SerializedName("description")
    private String description;

    /**
     * prizes and allowedFish are written with writeList, so their elements must be types that a
     * Parcel can write as values.
     */
    @SerializedName("prizes")
    private ArrayList<TournamentPrize> prizes;

    @SerializedName("photo_rules")
    private ArrayList<String> photoRules;

    @SerializedName("allowed_fish")
    private ArrayList<Fish> allowedFish;

    @SerializedName("judging")
    private String judging;

    @SerializedName("rules")
    private ArrayList<String> rules;

    /**
     * Centre point and a radius in kilometres, stored as the JSON gives them with no conversion
     * here.
     */
    @SerializedName("lat")
    private double latitude;

    @SerializedName("lon")
    private double longitude;

    @SerializedName("km_radius")
    private int radiusKm;

    @SerializedName("max_entries_count")
    private int maxEntriesCount;

    @SerializedName("image_url")
    private String imageUrl;



    @Override
    public int describeContents() {
        return 0;
    }

    public Tournament(){}

    /**
     * Reads in the same order that writeToParcel writes. A Parcel stores values without names, so
     * a single out-of-order read misaligns everything after it.
     */
    public Tournament(Parcel in) {
        id = in.readInt();
        name = in.readString();
        prizeDescription = in.readString();
        // Dates come back as strings and are parsed by DateHelper. Any detail the format pattern
        // leaves out is lost on the round trip.
        startDate = DateHelper.convertFromStringToDate(in.readString());
        endDate = DateHelper.convertFromStringToDate(in.readString());
        type = in.readString();
        description = in.readString();
        // readArrayList needs a class loader to rebuild the elements. The element class's own
        // loader is passed so that its type resolves, and the raw result is assigned to the typed
        // field.
        prizes = in.readArrayList(TournamentPrize.class.getClassLoader());
        // readStringList fills an existing list, so a fresh one is created first. The same applies
        // to rules.
        photoRules = new ArrayList<>();
        in.readStringList(photoRules);
        allowedFish = in.readArrayList(Fish.class.getClassLoader());
        judging = in.readString();
        rules = new ArrayList<>();
        in.readStringList(rules);
        latitude = in.readDouble();
        longitude = in.readDouble();
        radiusKm = in.readInt();
        maxEntriesCount = in.readInt();
        imageUrl = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrizeDescription(String prizeDescription) {
        this.prizeDescription = prizeDescription;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrizes(ArrayList<TournamentPrize> prizes) {
        this.prizes = prizes;
    }

    public void setPhotoRules(ArrayList<String> photoRules) {
        this.photoRules = photoRules;
    }

    public void setAllowedFish(ArrayList<Fish> allowedFish) {
        this.allowedFish = allowedFish;
    }

    public void setJudging(String judging) {
        this.judging = judging;
    }

    public void setRules(ArrayList<String> rules) {
        this.rules = rules;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadiusKm(int radiusKm) {
        this.radiusKm = radiusKm;
    }

    public void setMaxEntriesCount(int maxEntriesCount) {
        this.maxEntriesCount = maxEntriesCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrizeDescription() {
        return prizeDescription;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<TournamentPrize> getPrizes() {
        return prizes;
    }

    public ArrayList<String> getPhotoRules() {
        return photoRules;
    }

    public ArrayList<Fish> getAllowedFish() {
        return allowedFish;
    }

    public String getJudging() {
        return judging;
    }

    public ArrayList<String> getRules() {
        return rules;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadiusKm() {
        return radiusKm;
    }

    public int getMaxEntriesCount() {
        return maxEntriesCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(prizeDescription);
        // DateFormat.format accepts a Number as milliseconds, so getTime() is formatted like the
        // Date itself. A new formatter is built on each call from the resource pattern with
        // Locale.CANADA.
        dest.writeString(new SimpleDateFormat(ZalvitroApplication.getContext().getString(R.string.tournament_date_format), Locale.CANADA).format(startDate.getTime()));
        dest.writeString(new SimpleDateFormat(ZalvitroApplication.getContext().getString(R.string.tournament_date_format), Locale.CANADA).format(endDate.getTime()));
        dest.writeString(type);
        dest.writeString(description);
        // writeList records each element's type alongside its value. That is what lets
        // readArrayList rebuild the elements with the given class loader.
        dest.writeList(prizes);
        dest.writeStringList(photoRules);
        dest.writeList(allowedFish);
        dest.writeString(judging);
        dest.writeStringList(rules);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radiusKm);
        dest.writeInt(maxEntriesCount);
        // This is the last value written, so it must also be the last one read in the constructor.
        dest.writeString(imageUrl);
    }

    /**
     * Routes unparceling to the Parcel constructor. newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {

        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };
}
