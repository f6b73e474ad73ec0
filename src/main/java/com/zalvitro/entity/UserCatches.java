package com.zalvitro.entity;

import android.os.Parcel;

/**
 * The profile's "catches" object: the same {"catches": [...]} holder as YourCatches.
 */
public class UserCatches extends YourCatches {

    protected UserCatches(Parcel in) {
        super(in);
    }
}
