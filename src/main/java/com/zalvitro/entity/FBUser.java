/*
 * Plain Gson-mapped holder for a reply that has a registered flag, an additional_fields_required
 * flag and a nested User; it has no logic, so callers read the flags and decide what follows.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

public class FBUser {
    @SerializedName("registered")
    private boolean registered;

    @SerializedName("additional_fields_required")
    private boolean additionalFieldsRequired;

    /**
     * Stays null when the JSON has no user key, because Gson leaves absent fields at their
     * defaults.
     */
    @SerializedName("user")
    private User user;

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isAdditionalFieldsRequired() {
        return additionalFieldsRequired;
    }

    public void setAdditionalFieldsRequired(boolean additionalFieldsRequired) {
        this.additionalFieldsRequired = additionalFieldsRequired;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
