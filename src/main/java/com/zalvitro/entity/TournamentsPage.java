package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tournaments list, read from the "tournaments" key.
 */
public class TournamentsPage {

    @SerializedName("tournaments")
    private ArrayList<Tournament> tournamentsList;

    public TournamentsPage() {
    }

    public ArrayList<Tournament> getTournamentsList() {
        return tournamentsList;
    }
}
