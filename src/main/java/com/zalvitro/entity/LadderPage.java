/*
 * Maps a leaderboard response. The entries under user_list are the Page items, and they sit
 * alongside the active user's entry and several boolean account flags. Paging fields are inherited
 * from Page.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LadderPage extends Page<UserCatch> {

    @SerializedName("status")
    private boolean status;

    @SerializedName("request_email_validate")
    private boolean requestEmailValidate;

    @SerializedName("request_picture_upload")
    private boolean requestPictureUpload;

    /**
     * The active user's own entry, mapped separately from the user_list entries.
     */
    @SerializedName("active_user")
    private UserCatch activeUser;

    @SerializedName("is_email_validated")
    private boolean isEmailValidated;

    @SerializedName("user_list")
    private List<UserCatch> userCatches;

    /**
     * Throws when user_list was absent from the JSON, because the list is then null.
     */
    @Override
    public int getCount() {
        return userCatches.size();
    }

    @Override
    public List<UserCatch> getItems() {
        return userCatches;
    }

    /**
     * setItems and setUserCatches write the same field, so calling either one replaces the page
     * contents.
     */
    @Override
    public void setItems(List<UserCatch> items) {
        userCatches = items;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isRequestEmailValidate() {
        return requestEmailValidate;
    }

    public void setRequestEmailValidate(boolean requestEmailValidate) {
        this.requestEmailValidate = requestEmailValidate;
    }

    public boolean isRequestPictureUpload() {
        return requestPictureUpload;
    }

    public void setRequestPictureUpload(boolean requestPictureUpload) {
        this.requestPictureUpload = requestPictureUpload;
    }

    public UserCatch getActiveUser() {
        return activeUser;
    }

    public void setActiveUser(UserCatch activeUser) {
        this.activeUser = activeUser;
    }

    public boolean isEmailValidated() {
        return isEmailValidated;
    }

    public void setEmailValidated(boolean emailValidated) {
        isEmailValidated = emailValidated;
    }

    /**
     * Returns the same list that getItems returns.
     */
    public List<UserCatch> getUserCatches() {
        return userCatches;
    }

    public void setUserCatches(List<UserCatch> userCatches) {
        this.userCatches = userCatches;
    }
}
