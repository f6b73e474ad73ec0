/*
 * Builds the request URLs for the app's HTTP API as static, stateless string helpers. Most methods
 * collect name/value pairs in insertion order, URL-encode them as UTF-8 with
 * URLEncodedUtils.format, and append the result after a '?' to a base path from ApiUrls. The rest
 * return a fixed ApiUrls path or choose between paths by a flag, an entity id or a type code.
 * Several overloads and wrappers fill in defaults and delegate: a null Fish becomes fish id -1,
 * and a follower target becomes type 1, 2 or 3. addVersion differs: it appends version pairs to a
 * caller's list instead of returning a URL.
 */
package com.zalvitro.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.CatchesFragment;
import com.zalvitro.fragment.FishFragment;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.fragment.PeopleFragment;
import com.zalvitro.fragment.SpotsFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static methods and a private constructor, so it cannot be instantiated from outside
 * and keeps no state between calls.
 */
public final class ApiHelper {

    private ApiHelper() {
    }
    /**
     * Get URL page from notification_feed_v2
     *
     * @param notificationId    notification_id
     * @param page              value for instaintiated paggination entity
     * @param doUpdate          do_update (0: No, 1: Yes)
     * @return template URL page from notification_feed_v2 (url: /api/notification_feed_v2/)
     */
    public static String getNotificationUrl(int notificationId, int page, boolean doUpdate) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("notification_id", String.valueOf(notificationId)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("do_update", doUpdate ? "1" : "0"));
        // format joins the pairs with '&' in the order they were added and percent-encodes names
        // and values as UTF-8. For example, notificationId 5, page 2 and doUpdate true give
        // NOTIFICATION + "?notification_id=5&page=2&do_update=1".
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.NOTIFICATION + "?" + format;
    }

    /**
     * Get URL page from catch_list
     *
     * @param coordinates   location where looking for catches, returning all catches from this region
     * @param page          value for instaintiated paggination entity
     * @param sort          corresponding @param CatchesSort enumeration
     * @param fishId        sort by fish with id
     * @return template URL page from catch_list (url: /api/catch_list/)
     */
    public static String getCatchesUrl(LatLng coordinates, int page, CatchesFragment.CatchesSort sort, int fishId) {
        final List<NameValuePair> params = new ArrayList<>();
        // String.valueOf on a double uses Double.toString, which writes a dot as the decimal
        // separator whatever the locale, so 51.5 becomes "51.5". A null coordinates argument fails
        // here with a NullPointerException.
        params.add(new BasicNameValuePair("latitude", String.valueOf(coordinates.latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(coordinates.longitude)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The sort value sent is the enum's getId number, not its name.
        params.add(new BasicNameValuePair("sort", String.valueOf(sort.getId())));
        // -1 is the value the Fish overload and the other fish-filtered builders send when no fish
        // is given.
        params.add(new BasicNameValuePair("sort_fish_id", String.valueOf(fishId)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.CATCHES + "?" + format;
    }

    /**
     * Get URL page from catch_list
     *
     * @param coordinates   location where looking for catches, returning all catches from this region
     * @param page          value for instaintiated paggination entity
     * @param sort          corresponding @param CatchesSort enumeration
     * @param fish          sort by fish
     * @return template URL page from catch_list (url: /api/catch_list/)
     */
    public static String getCatchesUrl(LatLng coordinates, int page, CatchesFragment.CatchesSort sort, Fish fish) {
        // Maps an absent fish to -1 and delegates, so both overloads produce the same query string
        // for the same fish id.
        final int fishId = fish != null ? fish.getId() : -1;

        return getCatchesUrl(coordinates, page, sort, fishId);
    }

    /**
     * Sends the same page, sort and favorites pairs, in the same order, as the filtered overload
     * below. Both enum values go out as their getId numbers.
     */
    public static String getFishUrl(int page, FishFragment.FishViewMode viewMode, FishFragment.FishSortMode sortMode) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sortMode.getId())));
        params.add(new BasicNameValuePair("favorites", String.valueOf(viewMode.getId())));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FISH + "?" + format;
    }

    public static String getFishUrl(int page, FishFragment.FishViewMode viewMode, FishFragment.FishSortMode sortMode,
                                    int filter, int filterId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sortMode.getId())));
        params.add(new BasicNameValuePair("favorites", String.valueOf(viewMode.getId())));
        // filter 1: challenge, 0: tournament
        if (filter == 1)
            params.add(new BasicNameValuePair("challenge_id", String.valueOf(filterId)));
        else if (filter == 0)
            params.add(new BasicNameValuePair("tournament_id", String.valueOf(filterId)));

        // A filter other than 0 or 1 adds no id at all, so the query matches the three-argument
        // overload and filterId is ignored.
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FISH + "?" + format;
    }

    /**
     * Single-parameter query: userId 42 gives USER_PROFILE + "?user_id=42".
     */
    public static String getUserProfileUrl(int userId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.USER_PROFILE + "?" + format;
    }

    /**
     * Pages through the comments of one catch, identified by catchId.
     */
    public static String getCommentsUrl(int catchId, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("catch_id", String.valueOf(catchId)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.COMMENTS + "?" + format;
    }

    public static String getUserCatchesUrl(User user, int page, CatchesFragment.CatchesSort sort, Fish fish) {
        // Unlike getCatchesUrl, no coordinates are sent and the user id goes last. A null fish
        // becomes sort_fish_id=-1, while a null user or sort throws a NullPointerException.
        int fishId = fish != null ? fish.getId() : -1;
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sort.getId())));
        params.add(new BasicNameValuePair("sort_fish_id", String.valueOf(fishId)));
        params.add(new BasicNameValuePair("user_id", String.valueOf(user.getId())));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.USER_CATCHES + "?" + format;
    }

    /**
     * Pages one tournament's leaderboard. The companion method below swaps the page for a user id
     * to ask for that user's entries.
     */
    public static String getTournamentLeaderboardUrl(int tournamentId, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tournament_id", String.valueOf(tournamentId)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.TOURNAMENT_LEADERBOARD + "?" + format;
    }

    public static String getTournamentLeaderboardEntriesUrl(int tournamentId, int userId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tournament_id", String.valueOf(tournamentId)));
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.TOURNAMENT_ENTRY_DETAILS + "?" + format;
    }

    public static String getPeoplesUrl(User user, int page, PeopleFragment.PeopleSort peopleSort, PeopleFragment.PeopleType peopleType) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("user_id", String.valueOf(user.getId())));
        params.add(new BasicNameValuePair("sort", peopleSort.name().toLowerCase(Locale.ENGLISH)));
        params.add(new BasicNameValuePair("type", peopleType.name().toLowerCase(Locale.ENGLISH)));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.PEOPLES + "?" + format;
    }

    public static String getPeoplesUrl(int page, String query) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The free-text query is percent-encoded by format, so characters such as '&' or '='
        // cannot split it into extra parameters. For example, "john smith" is sent as
        // query=john+smith.
        params.add(new BasicNameValuePair("query", query));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.PEOPLES_SEARCH + "?" + format;
    }

    /**
     * Returns only the path. The person being followed or unfollowed is not part of this URL.
     */
    public static String getUserFollowUrl(boolean isFollow) {
        final String url;
        if (isFollow) {
            url = ApiUrls.PEOPLE_FOLLOW;
        } else {
            url = ApiUrls.PEOPLE_UNFOLLOW;
        }
        return url;
    }

    /**
     * Shared builder for follower lists. type tells the endpoint what kind of id is given, and the
     * three wrappers below fix it as 1 for a fish, 2 for a user and 3 for a spot.
     */
    public static String getFollowersUrl(int id, FollowersFragment.FollowersSort sort, boolean followers, int type) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        // The boolean is sent as 1 for true and 0 for false rather than as "true" or "false".
        params.add(new BasicNameValuePair("followers", String.valueOf(followers ? 1 : 0)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sort.getId())));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FOLLOWERS + "?" + format;
    }

    /**
     * A null fish, user or spot in these wrappers throws a NullPointerException when getId is
     * called.
     */
    public static String getFishFollowersUrl(Fish fish, FollowersFragment.FollowersSort sort, boolean followers) {
        return getFollowersUrl(fish.getId(), sort, followers, 1);
    }

    public static String getUserFollowersUrl(User user, FollowersFragment.FollowersSort sort, boolean followers) {
        return getFollowersUrl(user.getId(), sort, followers, 2);
    }

    public static String getSpotFollowersUrl(Spot spot, FollowersFragment.FollowersSort sort, boolean followers) {
        return getFollowersUrl(spot.getId(), sort, followers, 3);
    }

    /**
     * Same flag-to-path choice as getUserFollowUrl, but for the fish follow endpoints.
     */
    public static String getFishFollowUrl(boolean follow) {
        final String url;
        if (follow)
            url = ApiUrls.FISH_FOLLOW;
        else
            url = ApiUrls.FISH_UNFOLLOW;
        return url;
    }

    /**
     * Reads the id straight from the Fish, so the fish must not be null.
     */
    public static String getFishProfileUrl(Fish fish) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fish_id", String.valueOf(fish.getId())));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FISH_PROFILE + "?" + format;
    }

    /**
     * Appends two pairs to the caller's list instead of returning a URL, so it changes params and
     * must run before that list is encoded. version is always the fixed "2.0", while
     * android_version carries the installed package's versionName.
     */
    public static void addVersion(Context context, List<NameValuePair> params) {
        // Kept when the package lookup throws NameNotFoundException. The exception is only
        // printed, and both pairs are still added with android_version "0".
        String version = "0";
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("version", "2.0"));
        params.add(new BasicNameValuePair("android_version", version));
    }

    public static String getSpotsUrl(boolean favorites, LatLng latLng, Fish fish) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("favorites", favorites ? "1" : "0"));
        // Uses the same -1 convention for a missing fish as the catch builders. This query carries
        // no page parameter.
        params.add(new BasicNameValuePair("fish_id", fish == null ? "-1" : String.valueOf(fish.getId())));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latLng.latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(latLng.longitude)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.SPOTS + "?" + format;
    }

    public static String getFishLeaderboardUrl(Fish fish, int sort, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fish_id", String.valueOf(fish.getId())));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // sort is a raw int here, unlike the enum-based catch builders, so the caller must supply
        // the number the endpoint expects.
        params.add(new BasicNameValuePair("sort", String.valueOf(sort)));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FISH_LEADERBOARD + "?" + format;
    }

    /**
     * fish_id names the fish whose catches are listed, while catchFishId is sent separately as
     * sort_fish_id.
     */
    public static String getFishCatchesUrl(Fish fish, int page, CatchesFragment.CatchesSort sort, int catchFishId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sort.getId())));
        params.add(new BasicNameValuePair("sort_fish_id", String.valueOf(catchFishId)));
        params.add(new BasicNameValuePair("fish_id", String.valueOf(fish.getId())));

        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FISH_CATCHES + "?" + format;
    }

    /**
     * Fixes catchFishId at -1, so the URL carries sort_fish_id=-1 next to the fish's own id.
     */
    public static String getFishCatchesUrl(Fish fish, int page, CatchesFragment.CatchesSort sort) {
        return getFishCatchesUrl(fish, page, sort, -1);
    }

    /**
     * Pages the spots linked to one fish.
     */
    public static String getFishSpotsUrl(Fish fish, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fish_id", String.valueOf(fish.getId())));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FISH_SPOTS + "?" + format;
    }

    public static String getUserSpotsUrl(User user, Fish fish, SpotsFragment.SpotsSortMode sortMode,
                                         boolean created, boolean followed) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("created", created ? "1" : "0"));
        // favorites is derived from the sort mode. Only SpotsSortMode.FAVORITES sends 1, every
        // other mode sends 0, and the mode itself is not sent.
        params.add(new BasicNameValuePair("favorites", sortMode == SpotsFragment.SpotsSortMode.FAVORITES ? "1" : "0"));
        params.add(new BasicNameValuePair("fish_id", fish == null ? "-1" : String.valueOf(fish.getId())));
        params.add(new BasicNameValuePair("following", followed ? "1" : "0"));
        params.add(new BasicNameValuePair("user_id", String.valueOf(user.getId())));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.USER_SPOTS + "?" + format;
    }

    /**
     * Mirrors getFishLeaderboardUrl with spot_id in place of fish_id, and also takes sort as a raw
     * int.
     */
    public static String getSpotLeaderboardUrl(Spot spot, int sort, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("spot_id", String.valueOf(spot.getId())));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sort)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.SPOT_LEADERBOARD + "?" + format;
    }

    /**
     * Pages the fish recorded at one spot.
     */
    public static String getSpotFishUrl(Spot spot, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("spot_id", String.valueOf(spot.getId())));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.SPOT_FISH + "?" + format;
    }

    /**
     * Returns the follow or unfollow path for spots and carries no spot id.
     */
    public static String getSpotFollowUrl(boolean isFollow) {
        final String url;
        if (isFollow) {
            url = ApiUrls.SPOT_FOLLOW;
        } else {
            url = ApiUrls.SPOT_UNFOLLOW;
        }
        return url;
    }

    /**
     * Fixed path with no query string.
     */
    public static String getCommentAddUrl() {
        return ApiUrls.COMMENT_ADD;
    }

    /**
     * Sends the coordinates through Double.toString together with a weather location id. Unlike
     * getWeatherPastUrl, the coordinates are not rounded.
     */
    public static String getWeatherLocationInfoUrl(double latitude, double longitude, int id) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        params.add(new BasicNameValuePair("weather_location_id", String.valueOf(id)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.WEATHER_LOCATION_INFO + "?" + format;
    }

    public static String getWeatherPastUrl(Date day, double latitude, double longitude) {
        // Fixed locale so the decimal separator is always a dot
        final String q = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        // The pattern has no time part and uses the default time zone, so the date sent is
        // day as the device's calendar shows it.
        final String date = new SimpleDateFormat("yyyy-MM-dd").format(day);
        // Latitude 51.5 and longitude -0.12 produce q "51.500000,-0.120000", and format then
        // encodes the comma as %2C. A new formatter is built on each call, so no formatter state
        // is shared between callers.
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("q", q));
        params.add(new BasicNameValuePair("date", date));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.WEATHER_PAST + "?" + format;
    }

    // Create a catch, or edit an existing one (optionally only its image)
    public static String getCatchUrl(FishCatch fishCatch, boolean newImage) {
        // An id of 0 is treated as a new catch, so it always maps to ADD_CATCH whatever newImage
        // is. A nonzero id maps to EDIT_CATCH_IMAGE_ONLY when newImage is true and to EDIT_CATCH
        // otherwise.
        if (fishCatch.getId() != 0 && !newImage)
            return ApiUrls.EDIT_CATCH;
        else if (fishCatch.getId() != 0 && newImage) {
            return ApiUrls.EDIT_CATCH_IMAGE_ONLY;
        } else
            return ApiUrls.ADD_CATCH;
    }

    /**
     * Uses the same id-0 rule as getCatchUrl: 0 selects ADD_SPOT, and any other id, including
     * negatives, selects EDIT_SPOT.
     */
    public static String getSpotUrl(Spot spot) {
        if (spot.getId() != 0)
            return ApiUrls.EDIT_SPOT;
        else
            return ApiUrls.ADD_SPOT;
    }

    /**
     * The query text is encoded by format, so it may contain spaces or punctuation.
     */
    public static String getLocationSearchUrl(String query) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("query", query));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.LOCATION_SEARCH + "?" + format;
    }

    /**
     * Returns a full URL with a query string even though its name lacks the Url suffix.
     */
    public static String getWeatherLocations(User user) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(user.getId())));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.WEATHER_LOCATIONS + "?" + format;
    }

    /**
     * This method and the three after it each return one fixed path with no query string.
     */
    public static String getChangePushSettingsUrl() {
        return ApiUrls.CHANGE_PUSH_SETTING;
    }

    public static String getCreateWebPageUrl() {
        return ApiUrls.CREATE_WEB_PAGE;
    }

    public static String getChangePasswordUrl() {
        return ApiUrls.CHANGE_PASSWORD;
    }

    public static String getEditUserUrl() {
        return ApiUrls.EDIT_USER;
    }

    public static String getSpotCatchesUrl(Spot spot, int page, CatchesFragment.CatchesSort sort, Fish fish) {
        // A null fish becomes -1, but spot and sort are dereferenced directly and must not be
        // null.
        final int fishId = fish == null ? -1 : fish.getId();
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("sort", String.valueOf(sort.getId())));
        params.add(new BasicNameValuePair("sort_fish_id", String.valueOf(fishId)));
        params.add(new BasicNameValuePair("spot_id", String.valueOf(spot.getId())));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.SPOT_CATCHES + "?" + format;
    }

    /**
     * Parallel to getFollowersUrl, with the same 1/0 followers flag and the same type codes, but
     * it sends a text query instead of a sort.
     */
    public static String getFollowerSearchsUrl(int id, boolean followers, int type, String query) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        params.add(new BasicNameValuePair("followers", String.valueOf(followers ? 1 : 0)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("query", query));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.FOLLOWERS_SEARCH + "?" + format;
    }

    /**
     * These three wrappers take raw ids rather than entities and fix type as 1 for fish, 2 for
     * users and 3 for spots.
     */
    public static String getFishFollowerSearchUrl(int fishId, boolean followers, String query) {
        return getFollowerSearchsUrl(fishId, followers, 1, query);
    }

    public static String getUserFollowerSearchUrl(int userId, boolean followers, String query) {
        return getFollowerSearchsUrl(userId, followers, 2, query);
    }

    public static String getSpotFollowerSearchUrl(int spotId, boolean followers, String query) {
        return getFollowerSearchsUrl(spotId, followers, 3, query);
    }

    /**
     * Spot search by free text, encoded the same way as the people and location searches.
     */
    public static String getSpotSearchUrl(String query) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("query", query));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.SPOTS_SEARCH + "?" + format;
    }

    public static String getTutorialFriendsUrl(int type) {
        final String url;
        // type 1: contacts, 2: Facebook, 3: Twitter
        switch (type) {
            case 1:
                url = ApiUrls.FRIENDS_CONTACT;
                break;
            case 2:
                url = ApiUrls.FRIENDS_FACEBOOK;
                break;
            case 3:
                url = ApiUrls.FRIENDS_TWITTER;
                break;
            default:
                // An unknown type fails at once instead of returning a null URL; for example, type
                // 4 throws "Unknown type: 4".
                throw new IllegalArgumentException("Unknown type: " + type);
        }
        return url;
    }

    /**
     * roundId is a long here and in getChallengeLeaderboardUrl, while
     * getChallengeLeaderboardEntriesUrl takes an int. String.valueOf writes either one as plain
     * digits.
     */
    public static String getChallengeRoundUrl(long roundId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("round_id", String.valueOf(roundId)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.CHALLENGE_ROUND + "?" + format;
    }

    /**
     * Pages the leaderboard of one challenge round.
     */
    public static String getChallengeLeaderboardUrl(long roundId, int page) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("round_id", String.valueOf(roundId)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.CHALLENGE_LEADERBOARD + "?" + format;
    }

    public static String getChallengeLeaderboardEntriesUrl(int roundId, int userId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("round_id", String.valueOf(roundId)));
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.CHALLENGE_LEADERBOARD_ENTRY + "?" + format;
    }

    /**
     * Queries by challenge id rather than round id, unlike the three challenge builders above.
     */
    public static String getChallengeYourEntriesUrl(int challengeId) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("challenge_id", String.valueOf(challengeId)));
        final String format = URLEncodedUtils.format(params, "utf-8");
        return ApiUrls.CHALLENGE_YOUR_CATCHES + "?" + format;
    }
}
