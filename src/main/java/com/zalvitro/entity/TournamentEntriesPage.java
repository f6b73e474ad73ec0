/*
 * Holds one page of FishCatch entries read from the JSON "entries" array. The Page item accessors
 * work on that same list, so getItems and getTournamentEntryList return one shared list.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TournamentEntriesPage extends Page<FishCatch> {

    @SerializedName("entries")
    private ArrayList<FishCatch> tournamentEntryList;

    public ArrayList<FishCatch> getTournamentEntryList() {
        return tournamentEntryList;
    }

    public void setTournamentEntryList(ArrayList<FishCatch> tournamentEntryList) {
        this.tournamentEntryList = tournamentEntryList;
    }

    /**
     * Count is the list's size, so the list must already be set by Gson or a setter before this is
     * called.
     */
    @Override
    public int getCount() {
        return tournamentEntryList.size();
    }

    @Override
    public List<FishCatch> getItems() {
        return tournamentEntryList;
    }

    @Override
    public void setItems(List<FishCatch> items) {
        // Copies the items into a new ArrayList, so later changes to the caller's list do not
        // reach this page.
        this.tournamentEntryList = new ArrayList<FishCatch>(items);
    }
}
