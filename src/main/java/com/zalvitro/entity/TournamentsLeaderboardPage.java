/*
 * Holds one page of tournament leaderboard rows from the JSON "users" array, plus a separate
 * active_user entry that is not part of the page items. The Page accessors map directly onto the
 * users list.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TournamentsLeaderboardPage extends Page<TournamentLeaderboardUser> {

    @SerializedName("users")
    private ArrayList<TournamentLeaderboardUser> leaderboardUsers;

    @SerializedName("active_user")
    private TournamentLeaderboardUser activeUser;

    public ArrayList<TournamentLeaderboardUser> getLeaderboardUsers() {
        return leaderboardUsers;
    }

    public void setLeaderboardUsers(ArrayList<TournamentLeaderboardUser> leaderboardUsers) {
        this.leaderboardUsers = leaderboardUsers;
    }

    public TournamentLeaderboardUser getActiveUser() {
        return activeUser;
    }

    public void setActiveUser(TournamentLeaderboardUser activeUser) {
        this.activeUser = activeUser;
    }

    /**
     * Counts only the users list, not the active user. The list must be set before this is called.
     */
    @Override
    public int getCount() {
        return leaderboardUsers.size();
    }

    @Override
    public List<TournamentLeaderboardUser> getItems() {
        return leaderboardUsers;
    }

    @Override
    public void setItems(List<TournamentLeaderboardUser> items) {
        // Copies the items into a new list rather than keeping the caller's list.
        this.leaderboardUsers = new ArrayList<>(items);
    }
}
