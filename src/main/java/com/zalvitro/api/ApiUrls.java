/*
 * Gathers the server endpoint URLs as string constants built once at class initialization. The
 * base path is read from the zalvitro.api.path system property and falls back to the production
 * path, and each endpoint appends its own segment ending in a slash. REGISTER and LOGIN_FB each
 * pick one of two endpoint versions by comparing API_VERSION with "2.0". The private constructor
 * keeps the class from being instantiated, and isTestServer reports a fixed flag rather than
 * inspecting the base path.
 */
package com.zalvitro.api;

@SuppressWarnings("SpellCheckingInspection")
public class ApiUrls
{
    /**
     * Compared by REGISTER and LOGIN_FB: with "2.0" both resolve to their V2 constants, and any
     * other value selects V1.
     */
    public static final String API_VERSION = "2.0";


    // The api path to the test server.
    public static final String API_TEST_PATH = "http://203.0.113.17/api/";

    // The api path to the production server.
    public static final String API_PROD_PATH = "https://api.reelcast.example/api/";

    // The current api path.
    public static final String API_PATH = System.getProperty("zalvitro.api.path", API_PROD_PATH);

    /**
     * Every endpoint below is API_PATH plus a name ending in "/". API_PATH comes from the
     * zalvitro.api.path system property, so these resolve at class load and are not inlined.
     */
    public static final String TOKEN = API_PATH + "token_create/";

    /**
     * Used by REGISTER only when API_VERSION is not "2.0"; with the current value REGISTER points
     * at REGISTER_V2.
     */
    public static final String REGISTER_V1 = API_PATH + "reg/";

    public static final String REGISTER_V2 = API_PATH + "register_v2/";

    /**
     * The equals() call makes this value resolve at class load rather than at compile time, so
     * it is not inlined into other classes.
     */
    public static final String REGISTER = "2.0".equals(API_VERSION) ? REGISTER_V2 : REGISTER_V1;

    public static final String LOGIN = API_PATH + "auth/";

    /**
     * Used by LOGIN_FB only when API_VERSION is not "2.0".
     */
    public static final String LOGIN_FB_V1 = API_PATH + "fb_auth/";

    public static final String LOGIN_FB_V2 = API_PATH + "fb_auth_v3/";

    /**
     * Same selection as REGISTER: with API_VERSION "2.0" this resolves to LOGIN_FB_V2, whose
     * segment is fb_auth_v3/ despite the V2 name.
     */
    public static final String LOGIN_FB = "2.0".equals(API_VERSION) ? LOGIN_FB_V2 : LOGIN_FB_V1;

    /**
     * Distinct from USER_PROFILE_EDIT, which points at user_edit_img/, and from CHANGE_PASSWORD at
     * user_edit_pwd/; each is its own server path.
     */
    public static final String EDIT_USER = API_PATH + "user_edit/";

    public static final String USER_PROFILE = API_PATH + "user_profile/";

    public static final String USER_FAVOURITE_FISH_EDIT = API_PATH + "user_set_fav_fish/";

    public static final String PEOPLES = API_PATH + "user_list/";

    public static final String PEOPLES_SEARCH = API_PATH + "user_search/";

    public static final String PEOPLE_FOLLOW = API_PATH + "user_follow/";

    public static final String PEOPLE_UNFOLLOW = API_PATH + "user_unfollow/";

    public static final String CHANGE_PASSWORD = API_PATH + "user_edit_pwd/";

    public static final String CATCHES = API_PATH + "catch_list/";

    public static final String FISH_CATCHES = API_PATH + "fish_catches/";

    public static final String FISH = API_PATH + "fish_list/";

    public static final String SPOTS = API_PATH + "spot_list/";

    public static final String SPOTS_SEARCH = API_PATH + "spot_search/";

    public static final String USER_SPOTS = API_PATH + "user_spot_list/";

    public static final String REMOVE_SPOT = API_PATH + "spot_delete/";

    public static final String REMOVE_CATCH = API_PATH + "catch_delete/";

    public static final String USER_PROFILE_EDIT = API_PATH + "user_edit_img/";

    /**
     * Points at the notification_feed_v2/ segment whatever API_VERSION holds; only REGISTER and
     * LOGIN_FB switch on that value.
     */
    public static final String NOTIFICATION = API_PATH + "notification_feed_v2/";

    public static final String COMMENTS = API_PATH + "catch_comments/";

    public static final String COMMENT_ADD = API_PATH + "comment_create/";

    public static final String ADD_WEATHER_LOCATION = API_PATH + "weather_location_add/";

    public static final String REMOVE_WEATHER = API_PATH + "weather_location_remove/";

    public static final String WEATHER_LOCATIONS = API_PATH + "weather_location_list/";

    public static final String WEATHER_LOCATION_INFO = API_PATH + "weather_location_details/";

    public static final String WEATHER_PAST = API_PATH + "weather_past/";

    public static final String EDIT_CATCH = API_PATH + "catch_edit/";

    /**
     * Shares the catch_edit prefix with EDIT_CATCH but is a separate server path, catch_edit_img/.
     */
    public static final String EDIT_CATCH_IMAGE_ONLY = API_PATH + "catch_edit_img/";

    public static final String ADD_CATCH = API_PATH + "catch_create/";

    /**
     * Its segment is catch_search/; spot searches go to SPOTS_SEARCH at spot_search/.
     */
    public static final String LOCATION_SEARCH = API_PATH + "catch_search/";

    public static final String ADD_SPOT = API_PATH + "spot_create/";

    public static final String EDIT_SPOT = API_PATH + "spot_edit/";

    public static final String EDIT_SPOT_IMAGE = API_PATH + "spot_edit_img/";

    public static final String BAITS = API_PATH + "bait_list/";

    public static final String FISH_SPOTS = API_PATH + "fish_spots/";

    public static final String SPOT_FISH = API_PATH + "spot_fish/";

    public static final String REMOVE_SPOT_FISH = API_PATH + "spot_fish_delete/";

    public static final String FOLLOWERS = API_PATH + "followers/";

    public static final String FOLLOWERS_SEARCH = API_PATH + "followers_search/";

    public static final String FISH_PROFILE = API_PATH + "fish_profile/";

    public static final String FISH_FOLLOW = API_PATH + "fish_follow/";

    public static final String FISH_UNFOLLOW = API_PATH + "fish_unfollow/";

    public static final String FISH_FOLLOW_ALL = API_PATH + "fish_follow_all/";

    public static final String SPOT_FOLLOW = API_PATH + "spot_follow/";

    public static final String SPOT_UNFOLLOW = API_PATH + "spot_unfollow/";

    public static final String RESEND_EMAIL_VALIDATION = API_PATH + "email_validate_resend/";

    public static final String RESTORE_PWD = API_PATH + "rec_pwd/";

    public static final String FRIENDS_CONTACT = API_PATH + "contact_friends/";

    public static final String FRIENDS_FACEBOOK = API_PATH + "facebook_friends/";

    public static final String FRIENDS_TWITTER = API_PATH + "twitter_friends/";

    public static final String FISH_LEADERBOARD = API_PATH + "fish_leaderboard/";

    public static final String SPOT_LEADERBOARD = API_PATH + "spot_leaderboard/";

    public static final String TOURNAMENTS = API_PATH + "tournaments/";

    public static final String TOURNAMENT_ENTRY_DETAILS = API_PATH + "tournament_entry_details/";

    public static final String TOURNAMENT_LEADERBOARD = API_PATH + "tournament_leaderboard/";

    public static final String SPOT_CATCHES = API_PATH + "spot_catches/";

    public static final String USER_CATCHES = API_PATH + "user_catches/";

    public static final String GET_RANDOM_FISH = API_PATH + "get_random_fish/";

    public static final String CREATE_WEB_PAGE = API_PATH + "set_create_page/";

    public static final String CHANGE_PUSH_SETTING = API_PATH + "user_push_notifications/";

    public static final String CHALLENGE_YOUR_CATCHES = API_PATH + "shamano_challenge_entries/";

    /**
     * The CHALLENGE_ constants map to round, summary and leaderboard segments;
     * CHALLENGE_LEADERBOARD_ENTRY extends the round leaderboard segment with _entry.
     */
    public static final String CHALLENGE_ROUND = API_PATH + "shimano_challenge_round/";

    public static final String CHALLENGE_SUMMARY = API_PATH + "shimano_challenge_summary/";

    public static final String CHALLENGE_LEADERBOARD = API_PATH + "shimano_round_leaderboard/";

    public static final String CHALLENGE_LEADERBOARD_ENTRY = API_PATH + "shimano_round_leaderboard_entry/";


    //
    // Methods
    //


    private ApiUrls()
    {
    }

    /**
     * A compile-time constant, so isTestServer returns false whichever path zalvitro.api.path
     * selects; setting the property alone does not change that answer.
     */
    private static final boolean DEBUG = false;

    public static boolean isTestServer()
    {
        return DEBUG;
    }
}
