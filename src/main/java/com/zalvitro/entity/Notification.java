/*
 * A Gson-mapped notification about a catch. It carries the catch, a creation date, a type string
 * and boolean flags for new records and record holders, split by fish and by spot. It is not
 * Parcelable, and each accessor only reads or writes its field.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Notification {

    /**
     * Package-private, unlike the other fields, so classes in this package can read it without
     * calling getId.
     */
    @SerializedName("id")
    int id;

    @SerializedName("catch")
    private FishCatch fishCatch;

    /**
     * Filled from date_created using the Date format that the Gson instance is configured with.
     */
    @SerializedName("date_created")
    private Date date;

    /**
     * Kept as a raw string. Nothing here checks it against known values.
     */
    @SerializedName("type")
    private String type;

    /**
     * True when the JSON marks a new weight, length or catch-count record. Like every boolean
     * here, it defaults to false when its key is absent.
     */
    @SerializedName("is_new_record_weight")
    private boolean newRecordWeight;

    @SerializedName("is_new_record_length")
    private boolean newRecordLength;

    @SerializedName("is_new_record_catches_count")
    private boolean newRecordCatches;

    /**
     * The record_fish_* flags and the record_spot_* flags are split by fish and by spot. Each one
     * is a boolean, not a measured value.
     */
    @SerializedName("record_fish_weight")
    private boolean recordFishWeight;

    @SerializedName("record_fish_length")
    private boolean recordFishLength;

    @SerializedName("record_fish_catches_count")
    private boolean recordFishCatchesCount;

    /**
     * The field name drops the record prefix of its JSON key, so its accessors are
     * isSpotCatchesCount and setSpotCatchesCount.
     */
    @SerializedName("record_spot_catches_count")
    private boolean spotCatchesCount;

    @SerializedName("record_spot_length")
    private boolean recordSpotLength;

    @SerializedName("record_spot_weight")
    private boolean recordSpotWeight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FishCatch getFishCatch() {
        return fishCatch;
    }

    public void setFishCatch(FishCatch fishCatch) {
        this.fishCatch = fishCatch;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNewRecordWeight() {
        return newRecordWeight;
    }

    public void setNewRecordWeight(boolean newRecordWeight) {
        this.newRecordWeight = newRecordWeight;
    }

    public boolean isNewRecordLength() {
        return newRecordLength;
    }

    public void setNewRecordLength(boolean newRecordLength) {
        this.newRecordLength = newRecordLength;
    }

    public boolean isNewRecordCatches() {
        return newRecordCatches;
    }

    public void setNewRecordCatches(boolean newRecordCatches) {
        this.newRecordCatches = newRecordCatches;
    }

    public boolean isRecordFishLength() {
        return recordFishLength;
    }

    public void setRecordFishLength(boolean recordFishLength) {
        this.recordFishLength = recordFishLength;
    }

    public boolean isRecordSpotWeight() {
        return recordSpotWeight;
    }

    public void setRecordSpotWeight(boolean recordSpotWeight) {
        this.recordSpotWeight = recordSpotWeight;
    }

    public boolean isRecordFishWeight() {
        return recordFishWeight;
    }

    public void setRecordFishWeight(boolean recordFishWeight) {
        this.recordFishWeight = recordFishWeight;
    }

    public boolean isRecordFishCatchesCount() {
        return recordFishCatchesCount;
    }

    public void setRecordFishCatchesCount(boolean recordFishCatchesCount) {
        this.recordFishCatchesCount = recordFishCatchesCount;
    }

    public boolean isSpotCatchesCount() {
        return spotCatchesCount;
    }

    public void setSpotCatchesCount(boolean spotCatchesCount) {
        this.spotCatchesCount = spotCatchesCount;
    }

    public boolean isRecordSpotLength() {
        return recordSpotLength;
    }

    public void setRecordSpotLength(boolean recordSpotLength) {
        this.recordSpotLength = recordSpotLength;
    }
}
