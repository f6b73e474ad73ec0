/*
 * Integer codes one to three naming the leaderboard ordering choices.
 */
package com.zalvitro.entity;

public interface LeaderBoardSort {
    int BIGGEST = 1;
    int HEAVIEST = 2;
    int CATCHES = 3;
}
