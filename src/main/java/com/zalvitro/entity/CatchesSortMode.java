/*
 * Integer codes for the latest, heaviest and longest catch sort orders.
 */
package com.zalvitro.entity;

public interface CatchesSortMode
{
    public static final int LATEST = 1;

    public static final int HEAVIEST = 2;

    public static final int LONGEST = 3;
}
