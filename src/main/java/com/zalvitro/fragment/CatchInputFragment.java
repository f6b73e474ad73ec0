/*
 * Drives a screen for entering a new fish catch or editing an existing one, then submitting it
 * through the Volley queue. Picker results, keyed by request code, arrive in onActivityResult;
 * each one writes into the working fishCatch and refreshes the views. Turning on the weather
 * switch fetches either forecast or past weather for the catch's point and time, and the result is
 * kept only while the switch stays on. When the arguments carry a catch, the screen works in edit
 * mode: the social and comment fields hide, a delete button appears, a new picture uploads at
 * once, and saving skips the network if nothing compared has changed. After a successful save, the
 * catch can be shared to Facebook and Twitter with the scaled temp image, and the host activity is
 * told through OnFishCatchAddedListener.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Bait;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.ForecastWeather;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.User;
import com.zalvitro.entity.Weather;
import com.zalvitro.entity.WeatherAndTides;
import com.zalvitro.entity.WeatherAstronomy;
import com.zalvitro.entity.WeatherPast;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.ZalvitroDatePickerDialog;
import com.zalvitro.fragment.dialogs.ZalvitroTimePickerDialog;
import com.zalvitro.fragment.dialogs.ErrorDialog;
import com.zalvitro.fragment.dialogs.ImagePickerDialog;
import com.zalvitro.fragment.dialogs.LengthPickerDialog;
import com.zalvitro.fragment.dialogs.TwitterDialog;
import com.zalvitro.fragment.dialogs.WeightPickerDialog;
import com.zalvitro.fragment.listener.OnFishCatchAddedListener;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.CatchRequest;
import com.zalvitro.request.RemoveCatchRequest;
import com.zalvitro.util.BitmapHelper;
import com.zalvitro.util.DateHelper;
import com.zalvitro.util.LocationHelper;
import com.zalvitro.util.StringHelper;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * The host activity must be both a LocationBasedActivity and an OnFishCatchAddedListener, because
 * later code casts getActivity() to each of them without checking.
 */
public class CatchInputFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ListenerMapFragment.OnMapReadyListener, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, TwitterDialog.TwitterSetupCompletedListener {
	
	private static final String TAG = CatchInputFragment.class.getSimpleName();
	
	/**
	 * Bounds passed to BitmapHelper.getScaledImage when a picked picture is prepared for upload
	 * and sharing.
	 */
	private static final int IMAGE_WIDTH = 640, IMAGE_HEIGHT = 640;

	/**
	 * Codes for this fragment's own pickers are offset from 3000, so REQUEST_PICK_FISH is 3001 and
	 * REQUEST_PICK_LOCATION is 3007. This keeps them apart from the ImagePickerDialog codes and
	 * the Facebook results that share onActivityResult.
	 */
	private static final int BASE_REQUEST_CODE = 3000;
	
	private static final int REQUEST_PICK_FISH = BASE_REQUEST_CODE + 1, REQUEST_PICK_BAIT = BASE_REQUEST_CODE + 2, REQUEST_PICK_WEIGHT = BASE_REQUEST_CODE + 3,
			REQUEST_PICK_LENGTH = BASE_REQUEST_CODE + 4, REQUEST_PICK_DATE = BASE_REQUEST_CODE + 5, REQUEST_PICK_TIME = BASE_REQUEST_CODE + 6, 
			REQUEST_PICK_LOCATION = BASE_REQUEST_CODE + 7;	
	
	/**
	 * When the fragment's arguments are present, the parcelable under this key is the catch to
	 * edit, and the screen switches into edit mode.
	 */
	public static String ARG_FISH_CATCH = "arg_fish_catch";
	
	private static final String SAVED_CATCH = "fishCatch", SAVED_LOCATION_SELECTED = "locationSelected";
	
	/**
	 * Volley tag for every weather request, so onPause and the switch can cancel pending requests
	 * with cancelAll.
	 */
	private static final String TAG_WEATHER_REQUEST = "weather";
	
	/**
	 * Volley tag for the edit-mode image upload, which onPause cancels.
	 */
	private static final String TAG_UPLOADING_PICTURE = "picture";
	
	/**
	 * Working catch that the views show and that the requests submit; it is saved across
	 * configuration changes under SAVED_CATCH.
	 */
	private FishCatch fishCatch;
	
	/**
	 * Read from the activity intent; when it is non-null, submissions are flagged for this
	 * tournament, and the location picker is centred on it.
	 */
	private Tournament tournament;

	private Challenge challenge;
	
	private boolean fromTournament = false;
	
	private boolean fromChallenge = false;
	
	private boolean editMode;
	
	/**
	 * Unchanged catch from the arguments, which modified() compares against and which the
	 * image-upload error handler restores from.
	 */
	private FishCatch editFishCatch;
	
	private View weatherView, weatherError, weatherLoading, weatherInfo, removeButton;
	
	private TextView weatherRetry, fishName, fishBait, fishWeight, fishLength, fishCaught, fishComment, mapLocation;
	
	private CheckedTextView facebookShare, twitterShare;
	
	private CompoundButton weatherOnOff;
	
	private ImageView image;
	
	private ListenerMapFragment mapFragment;
	
	private ProgressDialog loadingDialog;
	
	/**
	 * True once fishCatch holds real coordinates, from the device location, the edited catch or
	 * the location picker; weather requests need it.
	 */
	private boolean locationSelected;
	
	private Dialog confirmDialog;
	
	private TwitterDialog twitterDialog;
	
	/**
	 * Flags that modified() reads to decide whether an edit needs saving. dateModified also picks
	 * the past-weather endpoint over the forecast one.
	 */
	private boolean weatherModified, dateModified, locationModified;
	
	private UiLifecycleHelper uiLifecycleHelper;
	
	/**
	 * Facebook publish permission that markShareFacebook requests and that the session callback
	 * checks before it ticks the share box.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The checks run at attach time, so a host missing an interface fails at once instead of
		// at the first cast.
		if (!(activity instanceof LocationBasedActivity))
			throw new IllegalArgumentException("Activity must implement " + LocationBasedActivity.class.getSimpleName());
		
		if (!(activity instanceof OnFishCatchAddedListener))
			throw new IllegalArgumentException("Activity must implement " + OnFishCatchAddedListener.class.getSimpleName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// On recreation, the working catch comes from the saved state, which keeps unsaved edits.
		// The original catch is read again from the arguments only as the comparison base.
		if (savedInstanceState != null) {			
			fishCatch = savedInstanceState.getParcelable(SAVED_CATCH);
			locationSelected = savedInstanceState.getBoolean(SAVED_LOCATION_SELECTED);
			if (getArguments() != null) {
				editMode = true;
				editFishCatch = getArguments().getParcelable(ARG_FISH_CATCH);
			}
		} else if (getArguments() != null) {
			// The edited fields go into a separate FishCatch, so editFishCatch keeps the values
			// that modified() compares against; the comment is not carried over.
			editMode = true;
			editFishCatch = getArguments().getParcelable(ARG_FISH_CATCH);
			fishCatch = new FishCatch();
			fishCatch.setBait(editFishCatch.getBait());
			fishCatch.setId(editFishCatch.getId());
			fishCatch.setDate(editFishCatch.getDate());
			fishCatch.setFish(editFishCatch.getFish());
			fishCatch.setLatitude(editFishCatch.getLatitude());
			fishCatch.setLongitude(editFishCatch.getLongitude());
			// An existing catch already has a position, so no device location is requested in
			// onCreateView.
			locationSelected = true;
			fishCatch.setLength(editFishCatch.getLength());
			fishCatch.setWeather(editFishCatch.getWeather());
			fishCatch.setWeight(editFishCatch.getWeight());
			fishCatch.setImage(editFishCatch.getImage());
		} else {
			// A new catch starts at the current time and without a location; onCreateView then
			// asks the activity for the last known location.
			fishCatch = new FishCatch();
			fishCatch.setDate(new Date());
			locationSelected = false;
		}

		// Tournament and challenge come from the hosting activity's intent, not from the fragment
		// arguments, so they are re-read on every creation.
		tournament = getActivity().getIntent().getParcelableExtra("tournament");
		fromTournament = tournament != null;

		challenge = getActivity().getIntent().getParcelableExtra("challenge");
		fromChallenge = challenge != null;
		
		// The Facebook UiLifecycleHelper must see each lifecycle call, so it is forwarded from
		// onCreate, onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult.
		uiLifecycleHelper = new UiLifecycleHelper(getActivity(), callback);
        uiLifecycleHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_catch, container, false);
		v.findViewById(R.id.add_catch_img).setOnClickListener(this);
		v.findViewById(R.id.add_catch_fish).setOnClickListener(this);
		v.findViewById(R.id.add_catch_bait).setOnClickListener(this);
		v.findViewById(R.id.add_catch_weight).setOnClickListener(this);
		v.findViewById(R.id.add_catch_length).setOnClickListener(this);
		v.findViewById(R.id.add_catch_caught).setOnClickListener(this);
		// The tag stores whether the user asked to share on Facebook. The session callback copies
		// it into the checked state once login completes, so the box is ticked only after the user
		// requested it.
		facebookShare = (CheckedTextView) v.findViewById(R.id.add_catch_facebook);
		facebookShare.setChecked(false);
		facebookShare.setTag(false);
		facebookShare.setOnClickListener(this);
		twitterShare = (CheckedTextView) v.findViewById(R.id.add_catch_twitter);
		twitterShare.setChecked(false);
		twitterShare.setOnClickListener(this);
		fishName = (TextView) v.findViewById(R.id.add_catch_fish_name);
		fishBait = (TextView) v.findViewById(R.id.add_catch_bait_name);
		fishWeight = (TextView) v.findViewById(R.id.add_catch_weight_name);
		fishLength = (TextView) v.findViewById(R.id.add_catch_length_name);
		fishCaught = (TextView) v.findViewById(R.id.add_catch_caught_name);

		// A challenge takes precedence over a tournament when both extras are present.
		if (fromChallenge) {
			TextView textView = (TextView) v.findViewById(R.id.tournament_photo_rules_info);
			textView.setVisibility(View.VISIBLE);
			// The photo rules appear only once the event has started; before that, the activity is
			// finished, so no catch can be entered early.
			if (DateHelper.isDateSmallerThanCurrent(challenge.getStartDate(),
				new Date(System.currentTimeMillis()), true)) {
				int photoRulesCount = challenge.getPhotoRules ().size();
				String photoRules = "";
				// Each rule is prefixed with a comma and two spaces, and substring(2) then drops
				// the comma and one space. For example, rules A and B build ",  A,  B", which
				// becomes " A,  B", and the text is then wrapped in strong tags for Html.fromHtml.
				for (int i = 0; i < photoRulesCount; i++) photoRules = photoRules + ",  " + challenge.getPhotoRules().get(i);
				if (photoRulesCount > 0) photoRules = photoRules.substring(2);
				photoRules = "<strong>" + photoRules + "</strong>";
				textView.setText(Html.fromHtml(getString(R.string.tournament_photo_rules_info) + ":" + photoRules));
			} else {
				textView.setText(getString(R.string.tournament_not_ready_photo_rules));
				textView.setVisibility(View.GONE);
				getActivity().finish();
			}
		} else
		if (fromTournament) {
			TextView textView = (TextView) v.findViewById(R.id.tournament_photo_rules_info);
			textView.setVisibility(View.VISIBLE);
			if (DateHelper.isDateSmallerThanCurrent(tournament.getStartDate(),
				new Date(System.currentTimeMillis()), true)) {
				int photoRulesCount = tournament.getPhotoRules ().size();
				String photoRules = "";
				for (int i = 0; i < photoRulesCount; i++) photoRules = photoRules + ",  " + tournament.getPhotoRules().get(i);
				if (photoRulesCount > 0) photoRules = photoRules.substring(2);
				photoRules = "<strong>" + photoRules + "</strong>";
				textView.setText(Html.fromHtml(getString(R.string.tournament_photo_rules_info) + ":" + photoRules));
			} else {
				textView.setText(getString(R.string.tournament_not_ready_photo_rules));
				textView.setVisibility(View.GONE);
				getActivity().finish();
			}
		}
		// The weather block starts transparent. onCheckedChanged and initEditMode control its
		// visibility.
		weatherView = v.findViewById(R.id.add_catch_weather);
		weatherView.setBackgroundColor(Color.TRANSPARENT);
		weatherError = v.findViewById(R.id.add_catch_weather_error);
		weatherRetry = (TextView) v.findViewById(R.id.add_catch_weather_error_retry);
		weatherRetry.setOnClickListener(this);
		weatherOnOff = (CompoundButton) v.findViewById(R.id.add_catch_weather_on_off);
		weatherOnOff.setOnCheckedChangeListener(this);
		fishComment = (TextView) v.findViewById(R.id.add_catch_comment);
		weatherInfo = v.findViewById(R.id.add_catch_container);
		weatherLoading = v.findViewById(R.id.add_catch_weather_loading);
		image = (ImageView) v.findViewById(R.id.add_catch_img);
		mapLocation = (TextView) v.findViewById(R.id.add_catch_map_location);
		removeButton = v.findViewById(R.id.catch_delete);
		removeButton.setOnClickListener(this);
		// A fresh map fragment replaces the container on each view creation; its onMapReady
		// callback comes back to this fragment.
		mapFragment = ListenerMapFragment.newPreparedInstance();
		mapFragment.setListener(this);
		getFragmentManager().beginTransaction().replace(R.id.add_catch_map_fragment, mapFragment).commit();
		// The text fields are filled before the map, so restored or edited values show at once.
		updateFishCatchUi();
		// Passing this fragment as the LocationListener makes the activity's answer arrive in
		// onLocationChanged, which stores the coordinates and redraws the map.
		if (locationSelected)
			updateMapUi();
		else
			((LocationBasedActivity) getActivity()).getLastLocation(this);
		if (editMode) {
			initEditMode(v, true);
		}
		return v;
	}
	
	/**
	 * Switches the view to edit mode by hiding sharing and comment input and showing delete. With
	 * reloadImage, it loads fishCatch's image path through the Volley ImageLoader; on error, it
	 * shows a grey placeholder.
	 */
	private void initEditMode(View v, boolean reloadImage) {
		v.findViewById(R.id.add_catch_social_title).setVisibility(View.GONE);
		v.findViewById(R.id.add_catch_social).setVisibility(View.GONE);
		v.findViewById(R.id.add_catch_comment_title).setVisibility(View.GONE);
		fishComment.setVisibility(View.GONE);
		removeButton.setVisibility(View.VISIBLE);
		if (reloadImage)
		VolleyHelper.getImageLoader(getActivity()).get(fishCatch.getImage(), new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					image.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
				Toast.makeText(getActivity(), "Can't load image.", Toast.LENGTH_SHORT).show();
			}
		});
		// The listener is detached while the switch is set, so restoring saved weather does not
		// start a fetch, clear the weather or set weatherModified.
		if (fishCatch.getWeather() != null) {
			weatherOnOff.setOnCheckedChangeListener(null);
			weatherInfo.setVisibility(View.VISIBLE);
			weatherView.setVisibility(View.VISIBLE);
	        weatherLoading.setVisibility(View.GONE);
	        WeatherHelper.bindWeather(weatherView, fishCatch.getWeather(), false, true);
			weatherOnOff.setChecked(true);
			weatherOnOff.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwarding resume lets the Facebook helper pick up session changes made while the login
		// UI was shown.
		uiLifecycleHelper.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling both tagged request groups stops their callbacks from touching views or
		// dialogs after the fragment is paused. Open dialogs are dismissed for the same reason.
		VolleyHelper.getQueue(getActivity()).cancelAll(TAG_WEATHER_REQUEST);
		VolleyHelper.getQueue(getActivity()).cancelAll(TAG_UPLOADING_PICTURE);
		if (loadingDialog != null)
			loadingDialog.dismiss();
		if (confirmDialog != null)
			confirmDialog.dismiss();
		if (twitterDialog != null)
			twitterDialog.dismiss();
		uiLifecycleHelper.onPause();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
		uiLifecycleHelper.onDestroy();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the working catch and locationSelected are saved. The edit-mode fields are rebuilt
		// from the arguments in onCreate.
		outState.putParcelable(SAVED_CATCH, fishCatch);
		outState.putBoolean(SAVED_LOCATION_SELECTED, locationSelected);
        uiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_catch_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_add_catch:
			// The same menu action saves an edit or submits a new catch, depending on whether
			// onCreate found arguments.
			if (editMode) 
				handleCatchEdit();
			else
				handleCatchAdd();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void handleCatchAdd() {
		// Checks run in a fixed order and only the first failure is reported. A weight or length
		// of 0 counts as unset, and a latitude and longitude both at 0 count as no location.
		int error = 0;
		if (TextUtils.isEmpty(fishCatch.getImage())) {
			error = R.string.add_catch_error_no_image;
		} else if (fishCatch.getFish() == null) {
			error = R.string.add_catch_error_no_fish;
		} else if (fishCatch.getBait() == null) {
			error = R.string.add_catch_error_no_bait;
		} else if (fishCatch.getWeight() == 0) {
			error = R.string.add_catch_error_no_weight;
		} else if (fishCatch.getLength() == 0) {
			error = R.string.add_catch_error_no_length;
		} else if (fishCatch.getLatitude() == 0 && fishCatch.getLongitude() == 0) {
			error = R.string.add_catch_error_no_Location;
		}

		// The comment is copied from the field before the error check, so it is stored on the
		// catch even when validation fails.
		fishCatch.setComment(fishComment.getText().toString());

		if (error != 0)
			ErrorDialog.newInstance(getString(error)).show(getFragmentManager(), "ErrorDialog");
		else {
			loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.add_catch_adding));
			CatchRequest request;
			// The request is flagged with the challenge or tournament id when the screen was
			// opened from one; challenge wins when both are set.
			if (fromChallenge) {
				request = new CatchRequest(getActivity(), fishCatch, CatchRequest.FLAG_CHALLENGE, challenge.getId(), addCatchListener, addCatchErrorListener);
			} else
			if (fromTournament) {
				request = new CatchRequest(getActivity(), fishCatch, CatchRequest.FLAG_TOURNAMENT, tournament.getId(), addCatchListener, addCatchErrorListener);
			} else {
				request = new CatchRequest(getActivity(), fishCatch, addCatchListener, addCatchErrorListener);
			}
			VolleyHelper.getQueue(getActivity()).add(request);
		}
	}

	/**
	 * Ids are compared for fish and bait, values for length, weight and date, plus the weather and
	 * location flags. The comment is not compared, and initEditMode hides its field.
	 */
	private boolean modified() {
		return fishCatch.getBait().getId() != editFishCatch.getBait().getId() ||
				fishCatch.getFish().getId() != editFishCatch.getFish().getId() ||
				fishCatch.getLength() != editFishCatch.getLength() ||
				fishCatch.getWeight() != editFishCatch.getWeight() ||
				!fishCatch.getDate().equals(editFishCatch.getDate()) ||
				weatherModified ||
				locationModified;
	}

	private void handleCatchEdit() {
		// With nothing changed, the success listener is called directly with a null catch, which
		// skips the network and still hands control back to the activity.
		if (modified()) {
			CatchRequest request;
			if (fromChallenge) {
				request = new CatchRequest(getActivity(), fishCatch, CatchRequest.FLAG_CHALLENGE, challenge.getId(), addCatchListener, addCatchErrorListener);
			} else if (fromTournament) {
				request = new CatchRequest(getActivity(), fishCatch, CatchRequest.FLAG_TOURNAMENT, tournament.getId(), addCatchListener, addCatchErrorListener);
			} else {
				request = new CatchRequest(getActivity(), fishCatch, addCatchListener, addCatchErrorListener);
			}
			VolleyHelper.getQueue(getActivity()).add(request);
		} else
			addCatchListener.onResponse(null);
	}
		
	/**
	 * The weather is cleared first, so a stale value is never submitted. A fetched result is
	 * stored later only if the switch is still on. An unmodified date on a new catch asks the forecast
	 * endpoint, and otherwise the past-weather endpoint is asked. weatherModified is set on every toggle,
	 * including the programmatic ones from date and location changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fishCatch.setWeather(null);
		if (isChecked) {
			weatherError.setVisibility(View.GONE);
			weatherInfo.setVisibility(View.VISIBLE);
			weatherLoading.setVisibility(View.VISIBLE);
			// Make VISIBLE, but don't draw.
			weatherView.setVisibility(View.INVISIBLE);
		} else {
			VolleyHelper.getQueue(getActivity()).cancelAll(TAG_WEATHER_REQUEST);
			weatherError.setVisibility(View.GONE);
			weatherInfo.setVisibility(View.GONE);
			weatherLoading.setVisibility(View.GONE);
			weatherView.setVisibility(View.INVISIBLE);
		}
		// The request is built only after the views are set to loading, so a quick response cannot
		// be overwritten by the loading state.
		if (isChecked) {
			if (locationSelected) {
				BaseJsonRequest<?> weatherRequest;
				// A new catch with its original date asks for current forecast data. Any edited
				// catch, or any catch whose date was changed, asks for historical weather at
				// fishCatch's date.
				if (!dateModified && !editMode) {
					String url = ApiHelper.getWeatherLocationInfoUrl(fishCatch.getLatitude(), fishCatch.getLongitude(), -1);
					weatherRequest = new BaseJsonRequest<WeatherAndTides>(getActivity(), WeatherAndTides.class, url, weatherListener, weatherErrorListener);					
				} else {
					String url = ApiHelper.getWeatherPastUrl(fishCatch.getDate(), fishCatch.getLatitude(), fishCatch.getLongitude());
					weatherRequest = new BaseJsonRequest<WeatherPast>(getActivity(), WeatherPast.class, url, weatherPastListener, weatherErrorListener);
				}
				weatherRequest.setTag(TAG_WEATHER_REQUEST);
				VolleyHelper.getQueue(getActivity()).add(weatherRequest);
			} else {
				// setChecked(false) calls this method again with false, which cancels requests and
				// hides the block; the toast then asks for a location first.
				weatherOnOff.setChecked(false);
				weatherInfo.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getString(R.string.add_catch_select_location), Toast.LENGTH_SHORT).show();
			}
		}
		weatherModified = true;
	}
	
	/**
	 * Every picked or taken picture goes to this one file under the app's external pictures
	 * directory, and it is overwritten each time. Sharing later reads the same file. It returns
	 * null when that directory is unavailable.
	 */
	private File getImageTmpFile() {
		File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = null;
		if (dir != null) 
			file = new File(dir, "new_catch_picture.jpg");
		return file;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		int request = -1;
		// Focus leaves the comment field before any picker or dialog opens.
		if (fishComment.hasFocus())
			fishComment.clearFocus();
		switch (v.getId()) {	
		case R.id.add_catch_img:
			// Request code 0 is passed here; the photo results come back under
			// ImagePickerDialog.REQUEST_TAKE_PHOTO or REQUEST_PICK_PHOTO. The temp file is where a
			// taken photo is written.
			ImagePickerDialog dl = ImagePickerDialog.newInstance(getImageTmpFile(), null, false);
			dl.setTargetFragment(this, 0);
			dl.show(getFragmentManager(), "ImagePickerDialog");
			break;
		case R.id.add_catch_fish:
			// The fish picker receives the tournament or challenge so it can work with that event;
			// its result returns as REQUEST_PICK_FISH.
			intent = PickerActivity.getLaunchIntent(getActivity(), FishFragment.class, null, getString(R.string.add_catch_pick_fish_ab_title));
			if (fromTournament) {
				intent.putExtra("tournament", tournament);
			}

			if (fromChallenge) {
				intent.putExtra("challenge", challenge);
			}
			request = REQUEST_PICK_FISH;
			break;
		case R.id.add_catch_bait:
			intent = PickerActivity.getLaunchIntent(getActivity(), BaitFragment.class, null, getString(R.string.add_catch_pick_bait_ab_title));
			request = REQUEST_PICK_BAIT;
			break;
		case R.id.add_catch_weight:
			// The weight and length dialogs open on the current value, which is 0 for a new catch,
			// and return through onActivityResult with their request codes.
			WeightPickerDialog weightDlg = WeightPickerDialog.newInstance(fishCatch.getWeight());
			weightDlg.setTargetFragment(this, REQUEST_PICK_WEIGHT);
			weightDlg.show(getFragmentManager(), "WeightPickerDialog");
			break;
		case R.id.add_catch_length:
			LengthPickerDialog lengthDlg = LengthPickerDialog.newInstance(fishCatch.getLength());
			lengthDlg.setTargetFragment(this, REQUEST_PICK_LENGTH);
			lengthDlg.show(getFragmentManager(), "LengthPickerDialog");
			break;
		case R.id.add_catch_caught:
			ZalvitroDatePickerDialog dateDialog = ZalvitroDatePickerDialog.newInstance(fishCatch.getDate());
			dateDialog.setTargetFragment(this, REQUEST_PICK_DATE);
			dateDialog.show(getFragmentManager(), "ZalvitroDatePickerDialog");
			break;
		// Retry repeats the fetch from onCheckedChanged inline, because the switch is already on
		// and setChecked(true) would not fire the listener again.
		case R.id.add_catch_weather_error_retry:
			fishCatch.setWeather(null);
			if (weatherOnOff.isChecked()) {
				weatherError.setVisibility(View.GONE);
				weatherInfo.setVisibility(View.VISIBLE);
				weatherLoading.setVisibility(View.VISIBLE);
				weatherView.setVisibility(View.INVISIBLE);
			} else {
				VolleyHelper.getQueue(getActivity()).cancelAll(TAG_WEATHER_REQUEST);
				weatherError.setVisibility(View.GONE);
				weatherInfo.setVisibility(View.VISIBLE);
				weatherLoading.setVisibility(View.GONE);
				weatherView.setVisibility(View.INVISIBLE);
			}
			if (weatherOnOff.isChecked()) {
				if (locationSelected) {
					BaseJsonRequest<?> weatherRequest;
					if (!dateModified && !editMode) {
						String url = ApiHelper.getWeatherLocationInfoUrl(fishCatch.getLatitude(), fishCatch.getLongitude(), -1);
						weatherRequest = new BaseJsonRequest<WeatherAndTides>(getActivity(), WeatherAndTides.class, url, weatherListener, weatherErrorListener);
					} else {
						String url = ApiHelper.getWeatherPastUrl(fishCatch.getDate(), fishCatch.getLatitude(), fishCatch.getLongitude());
						weatherRequest = new BaseJsonRequest<WeatherPast>(getActivity(), WeatherPast.class, url, weatherPastListener, weatherErrorListener);
					}
					weatherRequest.setTag(TAG_WEATHER_REQUEST);
					VolleyHelper.getQueue(getActivity()).add(weatherRequest);
				} else {
					weatherOnOff.setChecked(false);
					weatherInfo.setVisibility(View.GONE);
					Toast.makeText(getActivity(), getString(R.string.add_catch_select_location), Toast.LENGTH_SHORT).show();
				}
			}
			weatherModified = true;
			break;
		case R.id.add_catch_facebook:
			// Unticking is local. Ticking sets the intent tag first and then may start a login, so
			// the session callback can finish the tick later.
			if (facebookShare.isChecked()) {
				facebookShare.setChecked(false);
				facebookShare.setTag(false);
			} else {
				facebookShare.setTag(true);
				markShareFacebook();
			}
			break;
		case R.id.add_catch_twitter:
			if (twitterShare.isChecked()) {
				twitterShare.setChecked(false);
			} else {
				// A null Twitter instance means no account is set up yet. The dialog then runs
				// setup and calls onTwitterSetupCompleted, which ticks the box.
				Twitter twitter = TwitterDialog.getTwitterInstance(getActivity());
				if (twitter != null)
					twitterShare.setChecked(true);
				else {
					twitterDialog = new TwitterDialog(getActivity(), this);
					twitterDialog.show();
				}
			}
			break;
		case R.id.catch_delete:
			// Removal happens only after confirmation. The dialog is kept in confirmDialog so
			// onPause can dismiss it.
			confirmDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.catch_delete_title)
					.setMessage(R.string.catch_delete_msg)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.catch_removing));
								RemoveCatchRequest request = new RemoveCatchRequest(getActivity(), fishCatch, removeCatchListener, removeCatchErrorListener);
								VolleyHelper.getQueue(getActivity()).add(request);
							}
						}
					}).create();
			confirmDialog.show();
			break;
		}
		// Only the fish and bait cases set an intent; dialog cases leave it null, and their
		// results come back through their target request codes.
		if (intent != null)
			startActivityForResult(intent, request);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Only RESULT_OK results are applied. Any other result leaves the catch unchanged but is
		// still passed to the Facebook helper below.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ImagePickerDialog.REQUEST_TAKE_PHOTO:
				// A taken photo is written into the temp file, so the file is read instead of the
				// intent data; a missing file means nothing was saved.
				File file = getImageTmpFile();
				if (file != null && file.exists()) {
					new PrepareImage().execute(Uri.fromFile(file));
				}
				break;
			case ImagePickerDialog.REQUEST_PICK_PHOTO:
				new PrepareImage().execute(data.getData());
				break;
			case REQUEST_PICK_FISH:
				// Fish and bait pickers return their entity under the key picker_result.
				Fish fish = data.getParcelableExtra("picker_result");
				fishCatch.setFish(fish);
				updateFishCatchUi();
				break;
			case REQUEST_PICK_BAIT:
				Bait bait = data.getParcelableExtra("picker_result");
				fishCatch.setBait(bait);
				updateFishCatchUi();
				break;
			case REQUEST_PICK_LOCATION:
				// The location picker returns latitude under picker_result_1 and longitude under
				// picker_result_2; missing extras keep the current coordinates.
				double lat = data.getDoubleExtra("picker_result_1", fishCatch.getLatitude());
				double lng = data.getDoubleExtra("picker_result_2", fishCatch.getLongitude());
				fishCatch.setLatitude(lat);
				fishCatch.setLongitude(lng);
				locationSelected = true;
				locationModified = true;
				// A new location makes any fetched weather out of date. Unchecking the switch
				// clears it through onCheckedChanged, and the user must turn it on again to fetch
				// for the new point.
				weatherOnOff.setChecked(false);
				updateMapUi();
				break;
			case REQUEST_PICK_WEIGHT:
				// Weight and length default to 0 when the extra is absent, so a 0 result leaves
				// the current value untouched.
				Double weight = data.getDoubleExtra("weight_result", 0);
				if (weight != 0) {
					fishCatch.setWeight(weight);
					updateFishCatchUi();
				}
				break;
			case REQUEST_PICK_LENGTH:
				Double length = data.getDoubleExtra("length_result", 0);
				if (length != 0) {
					fishCatch.setLength(length);
					updateFishCatchUi();
				}
				break;
			// refresh displayed info with a new date
			case REQUEST_PICK_DATE:
				// Missing extras default to -1, and the date changes only when all three are
				// present. The month goes straight into Calendar.MONTH, which counts from 0.
				int dtYear = data.getIntExtra("year_result", -1);
				int dtMonth = data.getIntExtra("month_result", -1);
				int dtDay = data.getIntExtra("day_result", -1);
				if (dtYear != -1 && dtMonth != -1 && dtDay != -1) {
					Calendar c = Calendar.getInstance();
					c.setTime(fishCatch.getDate());
					c.set(Calendar.YEAR, dtYear);
					// Only year, month and day are replaced, so the time of day of the current
					// catch date is kept until the time picker answers.
					c.set(Calendar.MONTH, dtMonth);
					c.set(Calendar.DAY_OF_MONTH, dtDay);
					// The check compares the combined date and time with now. For example,
					// choosing tomorrow at the current hour leaves the catch date as it was.
					if (c.getTime().getTime() > new Date().getTime()){
						// this case means you want to create a catch in the future, it's not possible
					} else {
						// a flag to know if the date was modified
						dateModified = true;
						// it's disable when the date change, if the weather was selected
						// go to chose a new one via the onCheckedChangeListener
						weatherOnOff.setChecked(false);
						fishCatch.setDate(c.getTime());

						// A valid date is followed at once by the time picker, whose result
						// returns as REQUEST_PICK_TIME.
						ZalvitroTimePickerDialog timeDialog = ZalvitroTimePickerDialog
								.newInstance(fishCatch.getDate());
						timeDialog.setTargetFragment(this, REQUEST_PICK_TIME);
						timeDialog.show(getFragmentManager(), "ZalvitroTimePickerDialog");
					}
					updateFishCatchUi();
				}
				break;
			// refresh displayed info with a new time
			case REQUEST_PICK_TIME:
				// Only hour and minute change; seconds and milliseconds stay from the earlier
				// date. The same future check and weather reset apply as for the date.
				int dtHour = data.getIntExtra("hour_result", -1);
				int dtMin = data.getIntExtra("minute_result", -1);

				if (dtHour != -1 && dtMin != -1) {
					Calendar c = Calendar.getInstance();
					c.setTime(fishCatch.getDate());
					c.set(Calendar.HOUR_OF_DAY, dtHour);
					c.set(Calendar.MINUTE, dtMin);
					if (c.getTime().getTime() > new Date().getTime()){
						// this case means you want to create a catch in the future, it's not possible
					} else {
						// a flag to know if the date was modified
						dateModified = true;
						// it's disable when the date change, if the weather was selected
						// go to chose a new one via the onCheckedChangeListener
						weatherOnOff.setChecked(false);
						fishCatch.setDate(c.getTime());
					}
					updateFishCatchUi();
				}
				break;

			}
		}
        // All results go to the Facebook helper, including login and permission results started by
        // markShareFacebook.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// Also called from updateMapUi whenever the location changes, so every step here must be
		// safe to repeat.
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		UiSettings settings = map.getUiSettings();
		// With gestures off, the map is a static preview; a tap goes to onMapClick, which opens
		// the full location picker.
		settings.setAllGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setCompassEnabled(false);
		if (locationSelected) {
			LatLng catchLocation = new LatLng(fishCatch.getLatitude(), fishCatch.getLongitude());	
			// Clearing first leaves exactly one marker after repeated calls.
			map.clear();
			map.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(catchLocation)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_item_default)));
			// The camera jumps without animation to zoom 15.5, centred on the catch.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(catchLocation, 15.5f));		
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// A null location falls back to LocationHelper. When that is null too, the coordinates
		// stay unset, and updateMapUi shows the not-selected text.
		if (location == null)
			location = LocationHelper.getMyLocation(getActivity());
		if (location != null) {
			fishCatch.setLatitude(location.getLatitude());
			fishCatch.setLongitude(location.getLongitude());
			locationSelected = true;
		}
		updateMapUi();
	}
	
	private void updateMapUi() {
		// The not-selected text is the default; it is replaced only when locationSelected is true.
		String locationLatLngName = getString(R.string.add_catch_location_not_selected);
		if (locationSelected) {
			DecimalFormat df = new DecimalFormat(getString(R.string.point_format));
			// RoundingMode.DOWN cuts the digits beyond the point_format pattern instead of
			// rounding them.
			df.setRoundingMode(RoundingMode.DOWN);
			String latitude = df.format(fishCatch.getLatitude());
			String longitude = df.format(fishCatch.getLongitude());
			locationLatLngName = getString(R.string.location_format, latitude, longitude);
		}

		mapLocation.setText(locationLatLngName);

		// If the map is not ready yet, its own onMapReady callback draws the marker later from the
		// same fields.
		if (mapFragment != null && mapFragment.getExtendedMap() != null)
			onMapReady(mapFragment.getExtendedMap());
	}
	
	private void updateFishCatchUi() {
		// Formats are built on each call from string resources, so they follow the current
		// locale's resources.
		DecimalFormat weightFormat = new DecimalFormat(getString(R.string.weight_format));
		DecimalFormat lengthFormat = new DecimalFormat(getString(R.string.length_format));

		Fish fish = fishCatch.getFish();
		Bait bait = fishCatch.getBait();
		double weight = fishCatch.getWeight();
		double length = fishCatch.getLength();
		Date date = fishCatch.getDate();

		// Null is set for a missing fish or bait, and the weight or length text is left empty when
		// the value is 0.
		fishName.setText(fish != null ? fish.getNewName() : null);

		fishBait.setText(bait != null ? bait.getName() : null);

		// The displayed weight and length come from getWeightInKg and getLengthInMeters, while the
		// zero checks use the raw stored values.
		fishWeight.setText(weight != 0 ? weightFormat.format(fishCatch.getWeightInKg()) : null);

		fishLength.setText(length != 0 ? lengthFormat.format(fishCatch.getLengthInMeters()) : null);

		// The shared DEFAULT_DATETIME_FORMAT has its time zone set to the device default before
		// each use, so the date shows in local time.
		DateFormat dateFormat = DateHelper.DEFAULT_DATETIME_FORMAT;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		dateFormat.setTimeZone(tz);
		fishCaught.setText(dateFormat.format(date));
	}
	
	private void handleNewWeather(Weather weather) {
        // The weather is shown whatever the switch state, but it is stored on the catch only if
        // the switch is still on when the response arrives.
        weatherView.setVisibility(View.VISIBLE);
        weatherLoading.setVisibility(View.GONE);
        WeatherHelper.bindWeather(weatherView, weather, true, true);
        if (weatherOnOff.isChecked())
        	fishCatch.setWeather(weather);
	}
	
	private void pickLocation() {
		Bundle args = new Bundle();
		// Outside a tournament, the picker opens on the catch's current coordinates, which can be
		// 0,0 when no location is known yet.
		LatLng location = new LatLng(fishCatch.getLatitude(), fishCatch.getLongitude());

		// A tournament centres the picker on the tournament location and asks it to draw a circle.
		// A challenge does not change the picker.
		if (fromTournament) {
			location = new LatLng(tournament.getLatitude(), tournament.getLongitude());
			args.putParcelable("tournament", tournament);
			args.putBoolean("drawCircle", true);
		}

		args.putParcelable("targetLocation", location);
		Intent i = PickerActivity.getLaunchIntent(getActivity(), PickerMapFragment.class, args, getString(R.string.add_catch_pick_location_ab_title), true);
		startActivityForResult(i, REQUEST_PICK_LOCATION);
	}
	
	@Override
	public void onMapClick(LatLng position) {
		pickLocation();
	}
	
	/**
	 * Returning true consumes the click, so the map's default marker behaviour does not run, and
	 * the picker opens the same way as for a map tap.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		pickLocation();
		return true;
	}
	
	/**
	 * Replaces the loading indicator with the error row, whose retry link runs the inline fetch in
	 * onClick.
	 */
	private final Response.ErrorListener weatherErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			weatherLoading.setVisibility(View.INVISIBLE);
			weatherError.setVisibility(View.VISIBLE);		}
	};
	
	/**
	 * Builds a Weather from the forecast response. The current conditions come from the first
	 * current-weather entry, and the moon phase, daily min and max temperatures and astronomy come
	 * from the first forecast day.
	 */
	private final Response.Listener<WeatherAndTides> weatherListener = new Response.Listener<WeatherAndTides>() {
		@Override
		public void onResponse(WeatherAndTides response) {
			Weather weather = response.getForecast().getCurrentWeather().get(0);
			
			// The temperature from getNewTempC is copied into the field that setTempC writes.
			weather.setTempC(weather.getNewTempC());
			
			// The tide direction is worked out for fishCatch's date from the returned tide data.
			String tideState = WeatherHelper.getTideDirection(getActivity(), fishCatch.getDate(), response.getTides());
			weather.setTideState(tideState);

			ForecastWeather forecast = response.getForecast().getForecastWeather().get(0);
			String moonPhase = forecast.getMoonPhase();
			weather.setMoonPhase(moonPhase);
			// The moon phase string also serves as the moon image name.
			weather.setMoonImgName(moonPhase);
			weather.setMinTempC(forecast.getMinTempC());
			weather.setMaxTempC(forecast.getMaxTempC());
			weather.setAstronomy(forecast.getAstronomies().get(0));
			handleNewWeather(weather);
		}
	};
	
	/**
	 * Past-weather responses already carry a Weather; only the tide state for the catch date is
	 * added before binding.
	 */
	private final Response.Listener<WeatherPast> weatherPastListener = new Response.Listener<WeatherPast>() {
		@Override
		public void onResponse(WeatherPast weatherPast) {
			String tideState = WeatherHelper.getTideDirection(getActivity(), fishCatch.getDate(), weatherPast.getTides());
			weatherPast.getWeather().setTideState(tideState);
			handleNewWeather(weatherPast.getWeather());
		}
	};
	
	/**
	 * Shared by the add and edit paths; the Volley error message is shown in an ErrorDialog.
	 */
	private final Response.ErrorListener addCatchErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
		}
	};
	
	/**
	 * Dismisses progress, shares if either box is ticked, then refreshes the entity cache and
	 * hands the saved catch to the activity. In the unchanged-edit path, response is null.
	 */
	private final Response.Listener<FishCatch> addCatchListener = new Response.Listener<FishCatch>() {
		@Override
		public void onResponse(FishCatch response) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// Both services share the same temp image. Failures are only logged, so the activity
			// is notified whether sharing worked or not.
			try {
			if (facebookShare.isChecked())
				shareToFacebook(getImageTmpFile());
			if (twitterShare.isChecked())
				shareToTwitter(getImageTmpFile());
			} catch (IOException ex) {
				Log.e(TAG, "Failed to share image.", ex);
			}
			// The cache is updated before the activity callback, so the screen the activity shows
			// next sees the new catch.
			EntityCacheSession.forceUpdate(response);
			((OnFishCatchAddedListener) getActivity()).onFishCatchAdded(response);
		}
	};
	
	/**
	 * Shows the removal error and leaves the screen open so the user can try again.
	 */
	private final Response.ErrorListener removeCatchErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
		}
	};
	
	/**
	 * After deletion, the activity receives the working catch, whose id came from the edited catch
	 * in onCreate.
	 */
	private final Response.Listener<Void> removeCatchListener = new Response.Listener<Void>() {
		@Override
		public void onResponse(Void response) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			((OnFishCatchAddedListener) getActivity()).onFishCatchDelete(fishCatch);
		}
	};
	
	/**
	 * If the upload fails, the catch goes back to the original image path, and the edit UI is
	 * rebuilt without reloading the image.
	 */
	private final Response.ErrorListener editImageErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
			fishCatch.setImage(editFishCatch.getImage());
			initEditMode(getView(), false);
		}
	};
	
	/**
	 * On success, the catch takes the server's image path and initEditMode reloads that image
	 * through the ImageLoader.
	 */
	private final Response.Listener<FishCatch> editImageListener = new Response.Listener<FishCatch>() {
		@Override
		public void onResponse(FishCatch response) {
			loadingDialog.dismiss();
			fishCatch.setImage(response.getImage());
			EntityCacheSession.forceUpdate(response);
			initEditMode(getView(), true);
		}
	};
	
	/**
	 * Facebook session callback, used both by the UiLifecycleHelper and by the LoginButton in
	 * markShareFacebook.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                // The box is ticked only when publish_actions is granted, and only if the tag
                // shows the user asked to share.
                if (isSubsetOf(PERMISSIONS, session.getPermissions())) {
                	facebookShare.setChecked((boolean) facebookShare.getTag());
                }
            } else if (state.isClosed()) {
				// A closed session clears both the tick and the intent, so sharing is not tried
				// without a session.
				facebookShare.setChecked(false);
				facebookShare.setTag(false);
            }
        }
    };
	
	/**
	 * Scales the picked picture to 640 by 640 limits, writes it as JPEG at quality 75 to the
	 * shared temp file and returns the bitmap. It returns null on IOException or without storage.
	 * The source uri can be that same temp file, so the bitmap must be fully decoded before the
	 * output stream opens, because opening a FileOutputStream truncates the file.
	 */
	private class PrepareImage extends AsyncTask<Uri, Void, Bitmap> {
		
		/**
		 * Set in doInBackground and read in onPostExecute, which runs afterward on the UI thread.
		 */
		private File file;
		
		@Override
		protected Bitmap doInBackground(Uri... params) {
			// getActivity() is read on the background thread, so the task depends on the fragment
			// still being attached.
			final ContentResolver resolver = getActivity().getContentResolver();
			final Uri uri = params[0];
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			file = getImageTmpFile();
			// Without external storage, the task ends with null, and onPostExecute keeps the
			// previous image.
			if (file == null)
				return null;
			try {
				// The -1 argument is passed unchanged to BitmapHelper.getScaledImage.
				bitmap = BitmapHelper.getScaledImage(resolver, uri, IMAGE_WIDTH, IMAGE_HEIGHT, -1);
				// For a taken photo, uri points at this same file. Decoding must finish here
				// first, because the stream opens with truncation.
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			} catch (IOException e) {
				bitmap = null;
			} finally {
				if (fos != null) try {
					fos.close();
				} catch (IOException e) {
					// ignore exception
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap means preparation failed, so the view and the catch's image path stay
			// as they were.
			if (bitmap == null)
				return;
			image.setImageBitmap(bitmap);
			fishCatch.setImage(file.getAbsolutePath());
			// In add mode, the image path waits for the full submit. In edit mode, the picture is
			// uploaded at once through the CatchRequest constructor with the trailing true, under
			// the upload tag.
			if (editMode) {
				loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.add_catch_uploading));
				CatchRequest request = new CatchRequest(getActivity(), fishCatch, editImageListener, editImageErrorListener, true);
				request.setTag(TAG_UPLOADING_PICTURE);
				VolleyHelper.getQueue(getActivity()).add(request);
			}
		}
	}

	/**
	 * Called by TwitterDialog after account setup succeeds, which finishes the tick that onClick
	 * could not complete.
	 */
	@Override
	public void onTwitterSetupCompleted() {
		twitterShare.setChecked(true);
	}

	/**
	 * Handles three cases. With no open session, a hidden LoginButton is clicked to log in with
	 * publish permission. With an open session that lacks the permission, new publish permissions
	 * are requested. With both in place, the box is ticked. The first two cases finish in the
	 * session callback.
	 */
	private void markShareFacebook() {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed() || !session.isOpened()) {
			LoginButton btn = new LoginButton(getActivity());
			btn.setSessionStatusCallback(callback);
			btn.setPublishPermissions(PERMISSIONS);
			btn.setFragment(this);
			btn.performClick();
		} else if (!isSubsetOf(PERMISSIONS, session.getPermissions())) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
			session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			facebookShare.setChecked(true);
			facebookShare.setTag(true);
		}
	}

	/**
	 * Posts a status with the temp image when a Twitter account is set up; otherwise it does
	 * nothing.
	 */
	private void shareToTwitter(final File file) {
		final Twitter twitter = TwitterDialog.getTwitterInstance(getActivity());
		final User user = EntityCacheSession.getCurrentUser(getActivity());
		final Fish fish = fishCatch.getFish();

		if (twitter != null) {
			// The status update is a network call, so it runs on its own thread. Its outcome is
			// never reported back; a TwitterException is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The text is built from the cached user's name and the fish name with the
						// article from StringHelper.getIndefiniteArticle.
						StatusUpdate update = new StatusUpdate(user.getName() + " caught " +
								StringHelper.getIndefiniteArticle(fish.getNewName()) + " " + fish.getNewName() +
								" with Anglerbook.\nhttps://anglerbook.example");
						update.media(file);
						twitter.updateStatus(update);
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Uploads the temp image as a photo and then comments on it. The FileNotFoundException from
	 * building the upload request reaches addCatchListener, which logs it.
	 */
	private void shareToFacebook(final File file) throws FileNotFoundException {
		final Session session = Session.getActiveSession();
		final Fish fish = fishCatch.getFish();
		// The comment is posted only after the upload returns; it needs the new photo's id from
		// the response.
		final Request.Callback requestCallback = new Request.Callback() {
			@Override
			public void onCompleted(com.facebook.Response response) {
				// the upload failed, there is no photo to comment on
				if (response.getGraphObject() == null)
					return;
				// The photo id is read as the id property of the response and used in the comments
				// path.
				String id = String.valueOf(response.getGraphObject().getProperty("id"));
				Bundle parameters = new Bundle();
				parameters.putString("message", "caught " +
						StringHelper.getIndefiniteArticle(fish.getNewName()) + " " + fish.getNewName() +
						" with Anglerbook.\nhttps://anglerbook.example");
				// The result of the comment request is ignored.
				Request postRequest = new Request(session, "/" + id + "/comments", parameters, HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(com.facebook.Response response) {
					}
				});
				postRequest.executeAsync();
			}
		};
		// Uses the active session as it is when this runs; markShareFacebook is where the publish
		// permission is obtained.
		Request request = Request.newUploadPhotoRequest(session, file, requestCallback);
		request.executeAsync();
	}

	/**
	 * Checks that every element of subset is in superset. An empty subset returns true, and each
	 * lookup uses superset.contains.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
}
