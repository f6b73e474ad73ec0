package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A challenge round page: the round shown and every round, for the round picker. rounds includes
 * round.
 */
public class ChallengesPage {

    @SerializedName("round")
    private Round round;

    @SerializedName("rounds")
    private List<Round> rounds;

    public ChallengesPage() {
    }

    public Round getRound() {
        return round;
    }

    public List<Round> getRounds() {
        return rounds;
    }
}
