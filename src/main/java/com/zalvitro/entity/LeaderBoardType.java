/*
 * Integer codes one to three naming the kinds of leaderboard.
 */
package com.zalvitro.entity;

public class LeaderBoardType {

    public static final int FISH = 1;
    public static final int SPOT = 2;
    public static final int USER_PROFILE = 3;

}
