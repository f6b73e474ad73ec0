/*
 * Reads and writes the app's persisted settings and state in one private SharedPreferences file:
 * the session string, the user as JSON, per-screen view and sort modes, a twitter4j access token,
 * the weather location, the push registration id, session counters and feature flags. Each setter
 * opens an editor and commits synchronously, and each getter supplies a default for an absent key.
 * Enum modes are stored by name() and rebuilt with valueOf, while doubles are stored as strings.
 * All callers share the file named by PREF_NAME, so keys must stay distinct and unchanged for
 * saved data to be found.
 */
package com.zalvitro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.fragment.CatchesFragment.CatchesSort;
import com.zalvitro.fragment.CatchesFragment.CatchesView;
import com.zalvitro.fragment.FishCatchFragment.FishCatchViewMode;
import com.zalvitro.fragment.FishFragment.FishSortMode;
import com.zalvitro.fragment.FishFragment.FishViewMode;
import com.zalvitro.fragment.FollowersFragment.FollowersSort;
import com.zalvitro.fragment.PeopleFragment;
import com.zalvitro.fragment.PeopleFragment.PeopleSort;
import com.zalvitro.fragment.PeopleFragment.PeopleType;
import com.zalvitro.fragment.SpotsFragment.SpotsSortMode;
import com.zalvitro.fragment.SpotsFragment.SpotsViewMode;
import com.zalvitro.fragment.dialogs.LengthPickerDialog.LengthInputMode;
import com.zalvitro.fragment.dialogs.WeightPickerDialog.WeightInputMode;

import twitter4j.auth.AccessToken;

public class SharedPreferenceHelper {

	/**
	 * Public so other code can open the same file; changing it leaves previously saved values
	 * behind under the old name.
	 */
	public static final String PREF_NAME = "zalvitro";
	private static final String TAG = SharedPreferenceHelper.class.getSimpleName();
	private static final String KEY_SESSION = "session";
	private static final String KEY_USER = "user";
	private static final String KEY_SPOTS_VIEW_MODE = "spots_view_mode";
	private static final String KEY_SPOTS_SORT_MODE = "spots_sort_mode";
	private static final String KEY_FOLLOWERS_SORT_MODE = "followers_sort_mode";
	private static final String KEY_CATCHES_SORT_MODE = "catches_sort_mode";
	private static final String KEY_CATCHES_VIEW_MODE = "catches_view_mode";
	private static final String KEY_FISH_SORT_MODE = "fish_sort_mode";
	private static final String KEY_FISH_VIEW_MODE = "fish_view_mode";
	private static final String KEY_PEOPLE_TYPE_MODE = "people_type_mode";
	private static final String KEY_PEOPLE_SORT_MODE = "people_sort_mode";
	private static final String KEY_FISH_CATCH_VIEW_MODE = "fish_catch_view_mode";
	/**
	 * The three keys of the twitter4j access token (user id, token and token secret) are written
	 * and removed together.
	 */
	private static final String KEY_T_UID = "t_uid";
	private static final String KEY_T_TOKEN = "t_token";
	private static final String KEY_T_STOKEN = "t_stoken";
	/**
	 * The registration id is stored with the app version it was saved under; see
	 * getRegistrationId.
	 */
	private static final String KEY_PROPERTY_REG_ID = "registration_id";
	private static final String KEY_PROPERTY_APP_VERSION = "appVersion";
	private static final String KEY_WEATHER_LOCATION_NAME = "weather_location_name";
	private static final String KEY_WEATHER_LOCATION_ID = "weather_location_id";
	private static final String KEY_WEATHER_LATITUDE = "weather_location_latitude";
	private static final String KEY_WEATHER_LONGITUDE = "weather_location_longitude";
	private static final String KEY_WEIGHT_PICKER_MODE = "weight_picker_mode";
	private static final String KEY_LENGTH_PICKER_MODE = "length_picker_mode";
	/**
	 * Counters and last-session time kept for SessionCounter between process runs.
	 */
	private static final String KEY_SESSION_EMAIL_COUNT = "session_email_count";
	private static final String KEY_SESSION_PICTURE_UPLOAD_COUNT = "session_picture_count";
	private static final String KEY_SESSION_LAST_TIME = "session_last_time";
	private static final String KEY_REQUEST_EMAIL_VALIDATE = "request_email_validate";
	private static final String KEY_PICTURE_UPLOAD = "picture_upload";
	private static final String KEY_LOAD_AD = "load_ad";
	private static final String KEY_AD_TOKEN = "ad_token";
	
	/**
	 * Default returned by getAdToken when no token has been saved.
	 */
	private static final String AD_UNIT_ID = "/00000000/android_mobile_leaderboard";
	
	/**
	 * Only static methods, so there are no instances.
	 */
	private SharedPreferenceHelper() {
	}
	
	public static SharedPreferences getPreferences(Context context) {
    	// MODE_PRIVATE keeps the file readable only by this app.
    	return context.getSharedPreferences(SharedPreferenceHelper.PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveSession(Context context, String session) {
		SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// A null session also zeroes both session counters, in the same commit as the session
		// change.
		if (session == null) {
			editor.putInt(KEY_SESSION_EMAIL_COUNT, 0).putInt(KEY_SESSION_PICTURE_UPLOAD_COUNT, 0);
		}
		// On Android, putString with null removes the key, so getSession then returns null.
		editor.putString(KEY_SESSION, session).commit();
	}

	public static String getSession(Context context) {
		SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
		return prefs.getString(KEY_SESSION, null);
	}

	public static void saveUser(Context context, User user) {
		// The user is kept as a JSON string produced by GsonHelper's Gson instance.
		String userJson = GsonHelper.getGsonNewInstance(context).toJson(user);
		SharedPreferenceHelper.getPreferences(context).edit().putString(KEY_USER, userJson).commit();
	}

	public static User getUser(Context context) {
		User user = null;
		String userJson = SharedPreferenceHelper.getPreferences(context).getString(KEY_USER, null);
		// Returns null when no user has been saved.
		if (userJson != null) {
			user = GsonHelper.getGsonNewInstance(context, User.class).fromJson(userJson, User.class);
		}
		return user;
	}

	/**
	 * Enum modes are stored by constant name, so renaming or removing a constant makes the
	 * matching getter's valueOf throw IllegalArgumentException for a value saved earlier.
	 */
	public static void saveCatchesSortMode(Context context, CatchesSort sortMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_CATCHES_SORT_MODE, sortMode.name())
								.commit();
	}
	
	/**
	 * Writes both modes in one commit so they are saved together.
	 */
	public static void saveCatchesModes(Context context, CatchesView viewMode, CatchesSort sortMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_CATCHES_VIEW_MODE, viewMode.name())
								.putString(KEY_CATCHES_SORT_MODE, sortMode.name())
								.commit();
	}
	
	/**
	 * defValue.name() is the fallback string, so a missing key yields defValue after the round
	 * trip through valueOf; defValue must not be null.
	 */
	public static CatchesView getCatchesViewMode(Context context, CatchesView defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_CATCHES_VIEW_MODE, defValue.name());
		return CatchesView.valueOf(mode);
	}

	public static CatchesSort getCatchesSortMode(Context context, CatchesSort defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_CATCHES_SORT_MODE, defValue.name());
		return CatchesSort.valueOf(mode);
	}
	
	public static void saveSpotsModes(Context context, SpotsViewMode viewMode, SpotsSortMode sortMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_SPOTS_VIEW_MODE, viewMode.name())
								.putString(KEY_SPOTS_SORT_MODE, sortMode.name())
								.commit();
	}
	
	/**
	 * Spots keep a view and a sort mode under separate keys, each read independently with its own
	 * default.
	 */
	public static SpotsViewMode getSpotsViewMode(Context context, SpotsViewMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_SPOTS_VIEW_MODE, defValue.name());
		return SpotsViewMode.valueOf(mode);
	}

	public static SpotsSortMode getSpotsSortMode(Context context, SpotsSortMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_SPOTS_SORT_MODE, defValue.name());
		return SpotsSortMode.valueOf(mode);
	}
	
	/**
	 * Takes the nested PeopleFragment types, the same PeopleType and PeopleSort returned by the
	 * getters below.
	 */
	public static void savePeopleModes(Context context, 
									PeopleFragment.PeopleType typeMode,
									PeopleFragment.PeopleSort sortMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_PEOPLE_TYPE_MODE, typeMode.name())
								.putString(KEY_PEOPLE_SORT_MODE, sortMode.name())
								.commit();
	}
	
	public static PeopleType getPeopleTypeMode(Context context, PeopleType defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_PEOPLE_TYPE_MODE, defValue.name());
		return PeopleType.valueOf(mode);
	}

	public static PeopleSort getPeopleSortMode(Context context, PeopleSort defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_PEOPLE_SORT_MODE, defValue.name());
		return PeopleSort.valueOf(mode);
	}
	
	public static void saveFollowersSortMode(Context context, FollowersSort sortMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_FOLLOWERS_SORT_MODE, sortMode.name())
								.commit();
	}
	
	public static FollowersSort getFollowersSortMode(Context context, FollowersSort defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_FOLLOWERS_SORT_MODE, defValue.name());
		return FollowersSort.valueOf(mode);
	}

	public static void saveFishModes(Context context, FishViewMode viewMode, FishSortMode sortMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_FISH_VIEW_MODE, viewMode.name())
								.putString(KEY_FISH_SORT_MODE, sortMode.name())
								.commit();
	}
	
	public static FishViewMode getFishViewMode(Context context, FishViewMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_FISH_VIEW_MODE, defValue.name());
		return FishViewMode.valueOf(mode);
	}

	public static FishSortMode getFishSortMode(Context context, FishSortMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_FISH_SORT_MODE, defValue.name());
		return FishSortMode.valueOf(mode);
	}
	
	public static FishCatchViewMode getFishCatchViewMode(Context context, FishCatchViewMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_FISH_CATCH_VIEW_MODE, defValue.name());
		return FishCatchViewMode.valueOf(mode);
	}
	
	public static void saveFishCatchViewMode(Context context, FishCatchViewMode viewMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_FISH_CATCH_VIEW_MODE, viewMode.name())
								.commit();
	}
	
	/**
	 * Weight and length picker modes use the same name round trip, and a picker falls back to
	 * defValue until a mode is first saved.
	 */
	public static WeightInputMode getWeightPickerMode(Context context, WeightInputMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
			.getString(KEY_WEIGHT_PICKER_MODE, defValue.name());
		return WeightInputMode.valueOf(mode);
	}

	public static void saveWeightPickerMode(Context context, WeightInputMode weightInputMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
									.putString(KEY_WEIGHT_PICKER_MODE, weightInputMode.name())
									.commit();
	}
	
	public static LengthInputMode getLengthPickerMode(Context context, LengthInputMode defValue) {
		String mode = SharedPreferenceHelper.getPreferences(context)
				.getString(KEY_LENGTH_PICKER_MODE, defValue.name());
		return LengthInputMode.valueOf(mode);
	}

	public static void saveLengthPickerMode(Context context, LengthInputMode lengthInputMode) {
		SharedPreferenceHelper.getPreferences(context).edit()
									.putString(KEY_LENGTH_PICKER_MODE, lengthInputMode.name())
									.commit();
	}
	
	public static void saveAccessToken(Context context, long uid, AccessToken token) {
		// A null token clears all three token keys in one commit, so getAccessToken then returns
		// null.
		if (token == null) {
			SharedPreferenceHelper.getPreferences(context).edit()
				.remove(KEY_T_UID).remove(KEY_T_TOKEN).remove(KEY_T_STOKEN).commit();
		} else {
			// Stores the uid and the two token strings, from which getAccessToken rebuilds an
			// AccessToken.
			SharedPreferenceHelper.getPreferences(context).edit()
				.putLong(KEY_T_UID, uid)
				.putString(KEY_T_TOKEN, token.getToken())
				.putString(KEY_T_STOKEN, token.getTokenSecret())
				.commit();
		}
	}
	
	public static AccessToken getAccessToken(Context context) {
		AccessToken at = null;
		SharedPreferences pref = SharedPreferenceHelper.getPreferences(context);
		// The uid key decides whether anything is stored, and -1 is the marker for an absent uid.
		if (pref.contains(KEY_T_UID)) {
			long uid = pref.getLong(KEY_T_UID, -1);
			String t = pref.getString(KEY_T_TOKEN, null);
			String st = pref.getString(KEY_T_STOKEN, null);
			// All three parts must be present; a partial set returns null rather than a
			// half-filled token.
			if (uid != -1 && t != null && st != null) {
				// The twitter4j constructor order is token, secret, user id.
				at = new AccessToken(t, st, uid);
			}
		}
		return at;
	}

	public static void saveWeatherLocation(Context context, WeatherLocation weatherLocation) {
		// -1 marks a field that does not apply to the chosen shape: a spot keeps no id, and a map
		// location keeps no coordinates.
		int locationId = -1;
		double latitude = -1;
		double longitude = -1;
		Spot spot = weatherLocation.getSpot();
		String name;
		// A spot with a name wins. Otherwise the map location's place name and the weather
		// location's number are used, and getMapLocation must then be non-null.
		if (spot == null || TextUtils.isEmpty(spot.getName())) {
			MapLocation mapLo = weatherLocation.getMapLocation();
			name = mapLo.getPlaceName();
			locationId = weatherLocation.getNumber();		
		} else {
			name = spot.getName();
			latitude = spot.getLatitude();
			longitude = spot.getLongitude();
		}
		// Doubles go in as strings because SharedPreferences has no double type and a float would
		// lose precision. Example: a spot named Lake at 52.1, 4.3 is saved as id -1 with "52.1"
		// and "4.3", and a map location numbered 17 as id 17 with "-1.0" and "-1.0".
		SharedPreferenceHelper.getPreferences(context).edit()
								.putString(KEY_WEATHER_LOCATION_NAME, name)
								.putInt(KEY_WEATHER_LOCATION_ID, locationId)
								.putString(KEY_WEATHER_LATITUDE, String.valueOf(latitude))
								.putString(KEY_WEATHER_LONGITUDE, String.valueOf(longitude))
								.commit();
	}
	
	public static WeatherLocation getWeatherLocation(Context context) {
		WeatherLocation weatherLocation = null;
		SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
		// The id key marks that a location was saved at all, and an empty name still yields null.
		if (prefs.contains(KEY_WEATHER_LOCATION_ID)) {
			String name = prefs.getString(KEY_WEATHER_LOCATION_NAME, null);
			if (!TextUtils.isEmpty(name)) {
	            int locationId  = prefs.getInt(KEY_WEATHER_LOCATION_ID, -1);
	            double latitude = Double.parseDouble(prefs.getString(KEY_WEATHER_LATITUDE, "-1"));
	            double longitude = Double.parseDouble(prefs.getString(KEY_WEATHER_LONGITUDE, "-1"));
				
	            weatherLocation = new WeatherLocation();
				// -1 selects the spot shape, rebuilding the name and coordinates. Any other id
				// rebuilds a map location, using that id as both its id and the weather location's
				// number. A map location saved with number -1 therefore comes back as a spot.
				if (locationId == -1) {
					Spot spot = new Spot();
					spot.setName(name);
					spot.setLatitude(latitude);
					spot.setLongitude(longitude);
					weatherLocation.setSpot(spot);
				} else {
					MapLocation ml = new MapLocation();
					ml.setPlaceName(name);
					ml.setId(locationId);
					weatherLocation.setNumber(locationId);
					weatherLocation.setMapLocation(ml);
				}
			}
		}
		return weatherLocation;
	}

	public static void storeRegistrationId(Context context, String regId) {
	    SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
	    // Stores the current app version alongside the id so a later read can tell whether this
	    // build saved it.
	    int appVersion = VersionHelper.getAppVersion(context);
	    Log.i(TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(KEY_PROPERTY_REG_ID, regId);
	    editor.putInt(KEY_PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}

	public static String getRegistrationId(Context context) {
	    final SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
	    // The empty string, not null, is the default, so isEmpty() can be called directly.
	    String registrationId = prefs.getString(KEY_PROPERTY_REG_ID, "");
	    // An absent id and an empty stored id are treated alike and both return the empty string.
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    // A registration ID stored under another app version is discarded.
	    int registeredVersion = prefs.getInt(KEY_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    // With Integer.MIN_VALUE as the default above, an id saved without a version never
	    // matches. The stored id is not removed, only withheld.
	    int currentVersion = VersionHelper.getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * The three session getters default to zero when nothing is stored, which SessionCounter reads
	 * as a fresh start.
	 */
	public static int getEmailConfirmationCount(Context appContext) {
		return getPreferences(appContext).getInt(KEY_SESSION_EMAIL_COUNT, 0);
	}

	public static void saveEmailConfirmationCount(Context appContext, int emailConfirmationCount) {
		getPreferences(appContext).edit().putInt(KEY_SESSION_EMAIL_COUNT, emailConfirmationCount).commit();
	}
	
	public static int getPictureSessionCount(Context appContext) {
		return getPreferences(appContext).getInt(KEY_SESSION_PICTURE_UPLOAD_COUNT, 0);
	}

	public static void savePictureSessionCount(Context appContext, int pictureTakeCount) {
		getPreferences(appContext).edit().putInt(KEY_SESSION_PICTURE_UPLOAD_COUNT, pictureTakeCount).commit();
	}

	public static long getLastSessionTime(Context appContext) {
		// A default of 0 means the first onStart after install always counts a new session, since
		// the current time is far past zero.
		return getPreferences(appContext).getLong(KEY_SESSION_LAST_TIME, 0);
	}

	public static void saveLastSessionTime(Context appContext, long lastSessionTime) {
		getPreferences(appContext).edit().putLong(KEY_SESSION_LAST_TIME, lastSessionTime).commit();
	}

	/**
	 * Both prompt flags default to false, so SessionCounter shows neither dialog until the
	 * matching save method stores true.
	 */
	public static void saveRequestEmailValidate(Context appContext, boolean emailValidate) {
		getPreferences(appContext).edit().putBoolean(KEY_REQUEST_EMAIL_VALIDATE, emailValidate).commit();
	}
	
	public static void savePictureUpload(Context appContext, boolean pictureUpload) {
		getPreferences(appContext).edit().putBoolean(KEY_PICTURE_UPLOAD, pictureUpload).commit();
	}

	public static boolean isPictureUpload(Context appContext) {
		return getPreferences(appContext).getBoolean(KEY_PICTURE_UPLOAD, false);
	}
	
	public static boolean isRequestEmailValidate(Context appContext) {
		return getPreferences(appContext).getBoolean(KEY_REQUEST_EMAIL_VALIDATE, false);
	}
	
	public static void saveLoadAd(Context appContext, boolean loadAd) {
		getPreferences(appContext).edit().putBoolean(KEY_LOAD_AD, loadAd).commit();
	}
	
	/**
	 * Ads stay off by default until saveLoadAd(true) is called.
	 */
	public static boolean isLoadAd(Context appContext) {
		return getPreferences(appContext).getBoolean(KEY_LOAD_AD, false);
	}
	
	public static void saveAdToken(Context appContext, String adToken) {
		getPreferences(appContext).edit().putString(KEY_AD_TOKEN, adToken).commit();
	}
	
	public static String getAdToken(Context appContext) {
		// Falls back to AD_UNIT_ID when no token was saved.
		return getPreferences(appContext).getString(KEY_AD_TOKEN, AD_UNIT_ID);
	}
}
