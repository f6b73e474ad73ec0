package com.zalvitro.fragment;

/**
 * Represents login methods
 */
public interface LoginMethod {

    /**
     * Default login type
     */
    int LOGIN_REGULAR = 0;
    /**
     * Login with FB account
     */
    int LOGIN_FACEBOOK = 1;
    /**
     * Register new user
     */
    int LOGIN_JOIN = 2;
}
