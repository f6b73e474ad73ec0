package com.zalvitro.fragment.listener;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Round;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.User;

/**
 * Callbacks that open leaderboards for a user, fish, spot, round or tournament. The fish and spot
 * callbacks also take an int sort code.
 */
public interface OnRecordSelectedListener {

    public void onShowUserLeaderboardClicked(User user);
    public void onShowFishLeaderboardClicked(Fish fish, int sort);
    public void onShowSpotLeaderboardClicked(Spot spot, int sort);
    public void onShowChallengeLeaderboardClicked(Round round);
    public void onShowTournamentLeaderboardClicked(Tournament tournament);

}
