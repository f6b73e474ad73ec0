/*
 * Comment with an author, text and date, filled by Gson. It is parcelled as the User with its
 * class name, then the text, then the date as epoch milliseconds.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A comment on a catch: its author, text and time.
 */
public class Comment implements Parcelable {

    @SerializedName("user")
    private User user;

    @SerializedName("text")
    private String text;

    @SerializedName("date_created")
    private Date date;

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }

        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }
    };

    public Comment() {
    }

    public Comment(Parcel in) {
        // readParcelable needs User's class loader to find the class named in the parcel. A user
        // written as null comes back as null.
        user = in.readParcelable(User.class.getClassLoader());
        text = in.readString();
        // 0 marks a missing date, as in Challenge.
        long time = in.readLong();
        date = time == 0 ? null : new Date(time);
    }

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(text);
        // The time goes in as milliseconds, so new Date(time) in the parcel constructor gives back
        // the same instant.
        dest.writeLong(date == null ? 0 : date.getTime());
    }
}
