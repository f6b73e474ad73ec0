/*
 * String constants for notification kinds, each a lowercase snake_case value.
 */
package com.zalvitro.entity;

public interface NotificationType {

    public static final String AD = "ad";
    public static final String CATCH_FISH = "catch_fish";
    public static final String CATCH_SPOT = "catch_spot";
    public static final String CATCH_USER = "catch_user";

}
