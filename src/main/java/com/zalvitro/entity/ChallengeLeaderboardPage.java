/*
 * Holds one page of challenge leaderboard users together with the current user's own entry, read
 * by Gson from the users and active_user fields. It can also be rebuilt from a Parcel, reading the
 * user list first and the active user second, and Page's count and item accessors work on the user
 * list only.
 */
package com.zalvitro.entity;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChallengeLeaderboardPage extends Page<ChallengeLeaderboardUser>
{
    @SerializedName("users")
    private List<ChallengeLeaderboardUser> users;

    @SerializedName("active_user")
    private ChallengeLeaderboardUser activeUser;


    //
    // Gets and Sets
    //


    public List<ChallengeLeaderboardUser> getUsers()
    {
        return users;
    }

    public ChallengeLeaderboardUser getActiveUser()
    {
        return activeUser;
    }

    public void setActiveUser(ChallengeLeaderboardUser activeUser)
    {
        this.activeUser = activeUser;
    }

    public void setUsers(List<ChallengeLeaderboardUser> users)
    {
        this.users = users;
    }


    //
    // Lifecycle
    //


    /** Constructor to initialize the instance from a Parcel. */
    protected ChallengeLeaderboardPage(Parcel in)
    {
        // createTypedArrayList builds each entry through ChallengeLeaderboardUser.CREATOR, so the
        // list must have been written as a typed list and must come before the active user.
        users = in.createTypedArrayList(ChallengeLeaderboardUser.CREATOR);
        // Comes back null when no active user was written.
        activeUser = in.readParcelable(ChallengeLeaderboardUser.class.getClassLoader());
    }


    //
    // Page methods
    //


    @Override
    public int getCount()
    {
        // Throws NullPointerException when no users array was parsed or read.
        return users.size();
    }

    @Override
    public List<ChallengeLeaderboardUser> getItems()
    {
        return users;
    }

    @Override
    public void setItems(List<ChallengeLeaderboardUser> items)
    {
        // Copies into a new list, while setUsers keeps the caller's list itself.
        users = new ArrayList<ChallengeLeaderboardUser>(items);
    }
}
