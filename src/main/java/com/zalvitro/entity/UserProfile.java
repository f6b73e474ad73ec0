/*
 * Holds one profile response as Gson reads it: a status flag, the user, their records and catches,
 * and booleans for user spots and the Ad key. It has only getters and setters and, unlike the
 * entity types around it, is not Parcelable.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("status")
    private boolean status;

    @SerializedName("records")
    private UserRecords records;

    @SerializedName("catches")
    private UserCatches userCatches;

    @SerializedName("user")
    private User user;

    @SerializedName("user_spots_enabled")
    private boolean userSpotsEnabled;

    /**
     * The JSON key is spelled Ad with a capital letter, unlike the snake_case keys elsewhere, and
     * must match exactly for Gson to set this field.
     */
    @SerializedName("Ad")
    private boolean ad;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public UserRecords getRecords() {
        return records;
    }

    public void setRecords(UserRecords records) {
        this.records = records;
    }

    public UserCatches getUserCatches() {
        return userCatches;
    }

    public void setUserCatches(UserCatches userCatches) {
        this.userCatches = userCatches;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isUserSpotsEnabled() {
        return userSpotsEnabled;
    }

    public void setUserSpotsEnabled(boolean userSpotsEnabled) {
        this.userSpotsEnabled = userSpotsEnabled;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
