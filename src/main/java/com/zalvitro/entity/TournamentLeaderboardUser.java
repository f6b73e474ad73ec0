/*
 * Holds one user's row in a tournament leaderboard, filled by Gson from the JSON keys and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because Parcel values are read back by position and carry no
 * names. The catch date is the one field not written as itself. It is formatted to a string with
 * the app's tournament date pattern and parsed back with convertFromStringToDate, so both sides
 * need the same string resource and an available application context.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitro.ZalvitroApplication;
import com.zalvitro.R;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TournamentLeaderboardUser implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("is_following")
    private boolean following;

    @SerializedName("leaderboard_position")
    private int leaderboardPosition;

    @SerializedName("leaderboard_catch_date")
    private Date leaderboardCatchDate;

    @SerializedName("leaderboard_length_caught")
    private double leaderboardLengthCaught;

    @SerializedName("leaderboard_catches_count")
    private int leaderboardCatchesCount;

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel hands the Parcel to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<TournamentLeaderboardUser> CREATOR = new Creator<TournamentLeaderboardUser>() {

        @Override
        public TournamentLeaderboardUser[] newArray(int size) {
            return new TournamentLeaderboardUser[size];
        }

        @Override
        public TournamentLeaderboardUser createFromParcel(Parcel source) {
            return new TournamentLeaderboardUser(source);
        }
    };

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public TournamentLeaderboardUser() {
    }

    public TournamentLeaderboardUser(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.profilePicture = source.readString();
        // Booleans travel as ints: writeToParcel stores 1 or 0, and any non-zero value reads back
        // as true.
        this.following = source.readInt() != 0;
        this.leaderboardPosition = source.readInt();
        // A null string means the date was null when written. The field then stays null instead of
        // being passed to the parser.
        String catchDate = source.readString();
        this.leaderboardCatchDate = catchDate != null ? convertFromStringToDate(catchDate) : null;

        this.leaderboardLengthCaught = source.readDouble();
        this.leaderboardCatchesCount = source.readInt();
    }


    /**
     * Converts a parcel string in the tournament date format to java.util.Date
     *
     * @param dateStr Date in a String format
     * @return Date value of the String. Current date if parsing failed.
     */
    public static Date convertFromStringToDate(String dateStr) {
        // A new formatter is built on each call from the tournament_date_format string resource
        // with Locale.CANADA. writeToParcel uses the same pattern and locale, so a written date
        // parses back here.
        SimpleDateFormat simpleDateFormatWithTimeZone =
                new SimpleDateFormat(ZalvitroApplication.getContext().getString(R.string.tournament_date_format), Locale.CANADA);
        Date convertedDate = new Date();

        try {
            convertedDate = simpleDateFormatWithTimeZone.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }


    /**
     * 0 means the flattened data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.profilePicture);
        dest.writeInt(this.following ? 1 : 0);
        dest.writeInt(this.leaderboardPosition);


        // Must use the same pattern and locale as convertFromStringToDate. If only one side
        // changes, dates read from a parcel fail to parse and fall back to the current time.
        SimpleDateFormat simpleDateFormatWithTimeZone =
                new SimpleDateFormat(ZalvitroApplication.getContext().getString(R.string.tournament_date_format), Locale.CANADA);

        // A null date is written as a null string, which the Parcel constructor reads back as
        // null.
        dest.writeString(this.leaderboardCatchDate != null
                ? simpleDateFormatWithTimeZone.format(this.leaderboardCatchDate.getTime()) : null);

        dest.writeDouble(this.leaderboardLengthCaught);
        dest.writeInt(this.leaderboardCatchesCount);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getLeaderboardPosition() {
        return leaderboardPosition;
    }

    public void setLeaderboardPosition(int leaderboardPosition) {
        this.leaderboardPosition = leaderboardPosition;
    }

    public Date getLeaderboardCatchDate() {
        return leaderboardCatchDate;
    }

    public void setLeaderboardCatchDate(Date leaderboardCatchDate) {
        this.leaderboardCatchDate = leaderboardCatchDate;
    }

    public double getLeaderboardLengthCaught() {
        return leaderboardLengthCaught;
    }

    public void setLeaderboardLengthCaught(double leaderboardLengthCaught) {
        this.leaderboardLengthCaught = leaderboardLengthCaught;
    }

    public int getLeaderboardCatchesCount() {
        return leaderboardCatchesCount;
    }

    public void setLeaderboardCatchesCount(int leaderboardCatchesCount) {
        this.leaderboardCatchesCount = leaderboardCatchesCount;
    }
}
