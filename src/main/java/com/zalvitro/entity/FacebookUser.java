package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A friend from the Facebook Graph "data" array.
 */
public class FacebookUser {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
