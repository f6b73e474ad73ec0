/*
 * Shows one fish catch in detail: its photo, fish, bait, weight, length, date, location label, the
 * user who caught it, optional weather, a static map preview and up to five comments. onCreate
 * reads the catch from the arguments and starts loading the first comments page, and
 * onCreateView/bindData fill the views from the catch. onResume rebinds and onPause cancels
 * requests, sharing the commentsCancelled and currentComments fields so a cancelled comment load
 * is sent again. Taps are routed through onClick and the map listeners to the hosting activity,
 * which has to implement the listener interfaces checked in onAttach. Comments written on the
 * comments screen come back through onActivityResult and are merged by addComments.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.CommentAdapter;
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Comment;
import com.zalvitro.entity.CommentsPage;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.Weather;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.SpotsListDialog;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnFishCatchEditListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnMapSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.AdHelper;
import com.zalvitro.util.DateHelper;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Represents the detailed screen for one fish catch <br>
 * Activity must implement:
 * <ul>
 * <li>{@link OnProfileSelectedListener}</li>
 * <li>{@link OnImageSelectedListener}</li>
 * <li>{@link OnFishSelectedListener}</li>
 * <li>{@link OnSpotSelectedListener}</li>
 * <li>{@link OnMapSelectedListener}</li>
 * <li>{@link OnFishCatchEditListener}</li>
 * </ul>
 * 
 */
public class CatchDetailedFragment extends Fragment implements Response.Listener<CommentsPage>, Response.ErrorListener,
        OnImageSelectedListener, View.OnClickListener, ListenerMapFragment.OnMapReadyListener {
    public static final String ARG_CATCH = "catch";
    /**
     * Request code that onActivityResult matches to recognise a return from the comments screen
     * started in onClick.
     */
    private static final int REQUEST_ADD_COMMENTS = 7001;
    /**
     * Upper limit on comment rows addComments builds; longer lists are reached through the more
     * button.
     */
    private static final int DISPLAY_COMMENTS_MAX_COUNT = 5;

    /**
     * Read from the arguments in onCreate; every bind, click and map callback reads from it.
     */
    private FishCatch fishCatch;
    /**
     * Holds only the catch's owner (position 0); showUserCaught builds the owner row from it and
     * observer refreshes that row.
     */
    private PeopleAdapter adapter;

    private FrameLayout catchCaught;
    private NetworkImageView catchImage;
    private TextView catchFishName;
    private TextView catchLocation;
    private TextView catchMapLocation;
    private TextView catchInfoBait;
    private TextView catchInfoWeight;
    private TextView catchInfoLength;
    private TextView catchInfoCaught;

    private ViewGroup commentEmptyView;
    private ProgressBar commentEmptyProgress;
    private TextView commentEmptyText;
    private Button commentMore;
    private Button commentAdd;

    private ViewStub catchWeatherContainer;
    private LinearLayout comments;

    private Drawable pointIcon;
    private Drawable pointSpotIcon;

    private NumberFormat weightFormat;
    private NumberFormat lengthFormat;

    /**
     * True only when the signed-in user's id equals the catch owner's id; bindData uses it to show
     * or hide the edit button.
     */
    private boolean showEdit;

    /**
     * Stays null until a comments page or a comments-screen result has been handled, so onPause
     * can tell whether the first load had finished.
     */
    private List<Comment> currentComments;

    /**
     * Set in onPause when requests were cancelled before any comments arrived, and cleared in
     * onResume once the request is sent again.
     */
    private boolean commentsCancelled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnProfileSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnFishSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnFishSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnSpotSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnMapSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnMapSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnFishCatchEditListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnFishCatchEditListener.class.getSimpleName());
        }
    }

    /**
     * Creates a new Detailed Catch Screen instance
     * 
     * @param fishCatch - object to show
     * @return CatchDetailedFragment - created instance
     */
    public static CatchDetailedFragment newInstance(FishCatch fishCatch) {
        // The catch travels as a Parcelable under ARG_CATCH, so onCreate can read it back after
        // the fragment is recreated.
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATCH, fishCatch);
        CatchDetailedFragment fragment = new CatchDetailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weightFormat = new DecimalFormat(getActivity().getString(R.string.weight_format));
        lengthFormat = new DecimalFormat(getActivity().getString(R.string.length_format));
        fishCatch = getArguments().getParcelable(ARG_CATCH);

        User user = EntityCacheSession.getCurrentUser(getActivity());
        showEdit = user.getId() == fishCatch.getUser().getId();

        adapter = new PeopleAdapter(getActivity(), null);
        adapter.setOnImageSelectedListener(this);
        adapter.addPageItems(fishCatch.getUser());
        adapter.registerDataSetObserver(observer);
        // setCompoundDrawables uses each drawable's bounds, so the bounds are set here to the
        // intrinsic size; otherwise the icons would draw with empty bounds.
        pointIcon = getResources().getDrawable(R.drawable.ic_point);
        pointIcon.setBounds(0, 0, pointIcon.getIntrinsicWidth(), pointIcon.getIntrinsicHeight());
        pointSpotIcon = getResources().getDrawable(R.drawable.ic_point_spot);
        pointSpotIcon.setBounds(0, 0, pointSpotIcon.getIntrinsicWidth(), pointSpotIcon.getIntrinsicHeight());

        // onResponse or onErrorResponse on this fragment receives the result.
        String url = ApiHelper.getCommentsUrl(fishCatch.getId(), 1);
        BaseJsonRequest<CommentsPage> request = new BaseJsonRequest<CommentsPage>(getActivity(), CommentsPage.class,
                url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (EntityCacheSession.isRemoved(fishCatch)) {
            getActivity().finish();
            return;
        }
        if (commentsCancelled) {
            commentsCancelled = false;
            String url = ApiHelper.getCommentsUrl(fishCatch.getId(), 1);
            BaseJsonRequest<CommentsPage> request = new BaseJsonRequest<CommentsPage>(getActivity(),
                    CommentsPage.class, url, this, this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
        // Rebinds the views so edits to the catch show up. The weather stub is inflated only while
        // it is still found: a ViewStub takes itself out of the layout once inflated, so after the
        // first inflation bindData finds nothing and the field is null, which stops a second
        // inflate.
        if (getView() != null) {
            bindData(getView());
            showUserCaught(fishCatch.getUser());
            Weather weather = fishCatch.getWeather();
            if (weather != null) {
                if (catchWeatherContainer != null) {
                    catchWeatherContainer.inflate();
                    WeatherHelper.bindWeather(getView(), weather, false, false);
                }
            } else {
                // Without weather the main weather container is hidden so no empty section shows.
                View view = getView().findViewById(R.id.catch_weather_main_container);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged with BaseRequest.class, which includes any comments load
        // still in flight.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        // Only when no comments had arrived yet is the load marked for a retry in onResume.
        if (currentComments == null) {
            commentsCancelled = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and adds the owner row before returning the view, so the content is in
        // place when onViewCreated runs.
        View view = inflater.inflate(R.layout.fragment_catch_detailed, container, false);
        bindData(view);
        showUserCaught(fishCatch.getUser());
        AdHelper.initAd(view, R.id.adContainer);
        return view;
    }

    /**
     * Looks up and caches every view field, then fills them from fishCatch. It is called from
     * onCreateView and again from onResume with the same view, so each step has to give the same
     * result when repeated.
     */
    private void bindData(View view) {
        catchImage = NetworkImageView.class.cast(view.findViewById(R.id.catch_img));
        catchFishName = TextView.class.cast(view.findViewById(R.id.catch_name));
        catchLocation = TextView.class.cast(view.findViewById(R.id.catch_location));
        catchMapLocation = TextView.class.cast(view.findViewById(R.id.catch_map_location));
        catchInfoBait = TextView.class.cast(view.findViewById(R.id.catch_info_bait));
        catchInfoWeight = TextView.class.cast(view.findViewById(R.id.catch_info_weight));
        catchInfoLength = TextView.class.cast(view.findViewById(R.id.catch_info_length));
        catchInfoCaught = TextView.class.cast(view.findViewById(R.id.catch_info_caught));
        catchCaught = FrameLayout.class.cast(view.findViewById(R.id.catch_caught_container));
        commentEmptyView = ViewGroup.class.cast(view.findViewById(R.id.catch_comments_empty));
        commentEmptyText = TextView.class.cast(view.findViewById(R.id.catch_comments_empty_text));
        commentEmptyProgress = ProgressBar.class.cast(view.findViewById(R.id.catch_comments_empty_progress));
        commentMore = Button.class.cast(view.findViewById(R.id.catch_comments_more));
        commentAdd = Button.class.cast(view.findViewById(R.id.catch_comments_add));

        catchWeatherContainer = ViewStub.class.cast(view.findViewById(R.id.catch_weather_container));
        comments = LinearLayout.class.cast(view.findViewById(R.id.catch_comments_list));

        View editBtn = view.findViewById(R.id.catch_edit);
        // INVISIBLE rather than GONE, so the button keeps its place in the layout for users who
        // are not the owner.
        editBtn.setVisibility(showEdit ? View.VISIBLE : View.INVISIBLE);
        editBtn.setOnClickListener(this);
        commentAdd.setOnClickListener(this);

        // RoundingMode.DOWN cuts off extra digits instead of rounding them. For example, under a
        // three-decimal pattern 12.34567 shows as 12.345.
        DecimalFormat df = new DecimalFormat(getString(R.string.point_format));
        df.setRoundingMode(RoundingMode.DOWN);
        String latitude = df.format(fishCatch.getLatitude());
        String longitude = df.format(fishCatch.getLongitude());
        String catchLatLngName = getString(R.string.location_format, latitude, longitude);
        catchMapLocation.setText(catchLatLngName);

        // Picks the location label: no spots shows the coordinates with the plain point icon, one
        // spot shows its name, and several show the spot with the most followers plus how many
        // others there are. For example, spots with 4, 9 and 9 followers give the second spot,
        // because the strict less-than keeps the first of any ties, and a count of 2.
        int spotCount = fishCatch.getSpots() == null ? 0 : fishCatch.getSpots().size();
        if (spotCount == 0) {
            catchLocation.setText(catchLatLngName);
            catchLocation.setCompoundDrawables(pointIcon, null, null, null);
        } else if (spotCount == 1) {
            catchLocation.setText(fishCatch.getSpots().get(0).getName());
            catchLocation.setCompoundDrawables(pointSpotIcon, null, null, null);
        } else {
            Spot spotMost = fishCatch.getSpots().get(0);
            for (Spot spot : fishCatch.getSpots()) {
                if (spotMost.getFollowersCount() < spot.getFollowersCount()) {
                    spotMost = spot;
                }
            }
            catchLocation.setText(getString(R.string.location_format_spot, spotMost.getName(),
                    fishCatch.getSpots().size() - 1));
            catchLocation.setCompoundDrawables(pointSpotIcon, null, null, null);
        }
        catchLocation.setOnClickListener(this);

        catchImage.setImageUrl(fishCatch.getImage(), VolleyHelper.getImageLoader(getActivity()));
        // The tag carries the image URL so onClick's default branch can open the full image.
        catchImage.setTag(fishCatch.getImage());
        catchImage.setOnClickListener(this);
        catchFishName.setText(fishCatch.getFish().getNewName());
        catchFishName.setOnClickListener(this);
        catchInfoBait.setText(fishCatch.getBait() == null ? "" : fishCatch.getBait().getName());
        catchInfoWeight.setText(weightFormat.format(fishCatch.getWeightInKg()));
        catchInfoLength.setText(lengthFormat.format(fishCatch.getLengthInMeters()));

        // The shared default datetime format is switched to the device's current time zone before
        // the catch date is formatted.
        DateFormat dateFormat = DateHelper.DEFAULT_DATETIME_FORMAT;
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        dateFormat.setTimeZone(tz);
        catchInfoCaught.setText(dateFormat.format(fishCatch.getDate()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Weather weather = fishCatch.getWeather();
        if (weather != null) {
            catchWeatherContainer.inflate();
            WeatherHelper.bindWeather(getView(), weather, false, false);

        }
        ListenerMapFragment fragment = ListenerMapFragment.newPreparedInstance();
        fragment.setListener(this);

        getFragmentManager().beginTransaction().replace(R.id.catch_map_fragment, fragment).commit();
    }

    /**
     * Show users who caught (single user)
     * 
     * @param user - User to show
     */
    private void showUserCaught(final User user) {
        // The follow button is hidden when the viewer owns the catch.
        User currentUser = EntityCacheSession.getCurrentUser(getActivity());
        adapter.setShowFollowButton(currentUser.getId() != user.getId());
        // The owner row is added only once, so the rebinds from onResume do not stack duplicate
        // rows.
        if (catchCaught.getChildCount() == 0) {
            View view = adapter.getView(0, null, catchCaught);
            view.findViewById(R.id.people_weight).setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.bg_profile_detailed_rounded_item);
            view.setClickable(true);
            // Clicking the row opens the owner's profile through the host activity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnProfileSelectedListener) getActivity()).onProfileSelected(user);
                }
            });
            catchCaught.addView(view);
        }
    }

    /**
     * Fires when the owner adapter reports a change, for example after a follow toggle. It updates
     * the follower count and favourite checkbox of the row already in catchCaught in place,
     * without rebuilding it.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            User user = adapter.getItem(0);
            TextView followers = TextView.class.cast(catchCaught.findViewById(R.id.people_followers));
            CheckBox favorite = CheckBox.class.cast(catchCaught.findViewById(R.id.people_favorite));

            followers.setText(String.valueOf(user.getFollowersCount()));
            favorite.setChecked(user.isFollowing());
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        commentEmptyProgress.setVisibility(View.GONE);
        commentEmptyText.setText(R.string.catch_no_comments);
    }

    @Override
    public void onResponse(CommentsPage response) {
        List<Comment> comments = response.getComments();
        addComments(comments);
    }

    /**
     * Stores the list as currentComments and rebuilds the comment rows. An empty list stops the
     * spinner, shows the empty text and returns, leaving the existing rows untouched. Otherwise
     * the empty view is hidden and the more button shown.
     */
    private void addComments(List<Comment> list) {
        currentComments = list;

        if (list.size() == 0) {
            commentEmptyProgress.setVisibility(View.GONE);
            commentEmptyText.setText(R.string.catch_no_comments);
            return;
        } else {
            commentEmptyView.setVisibility(View.GONE);
            commentMore.setVisibility(View.VISIBLE);
            commentMore.setOnClickListener(this);
        }

        // Child views are first copied into a separate list and removed afterwards, because
        // removing while indexing through the children would skip some. The empty view and the
        // more button are kept out of that list so they survive.
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < comments.getChildCount(); i++) {
            views.add(comments.getChildAt(i));
        }
        views.remove(commentEmptyView);
        views.remove(commentMore);

        for (View v : views) {
            comments.removeView(v);
        }

        CommentAdapter adapter = new CommentAdapter(getActivity());
        adapter.setOnImageSelectedListener(this);

        for (Comment comment : list) {
            adapter.add(comment);
        }
        // Builds at most DISPLAY_COMMENTS_MAX_COUNT rows; for example, 8 comments give 5 rows and
        // 3 give 3. The first row gets the top background.
        int count = DISPLAY_COMMENTS_MAX_COUNT;
        if (adapter.getCount() < count) {
            count = adapter.getCount();
        }
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, comments);
            int bgRes;
            if (i == 0) {
                bgRes = R.drawable.bg_profile_detailed_item_top;
            } else {
                bgRes = R.drawable.bg_profile_detailed_item;
            }
            view.setBackgroundResource(bgRes);
            // Each row goes in just before the current last child, so that child stays at the end
            // and the rows keep their list order.
            comments.addView(view, comments.getChildCount() - 1);
        }
    }

    @Override
    public void onImageSelected(String url) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.catch_name:
                ((OnFishSelectedListener) getActivity()).onFishSelected(fishCatch.getFish());
                break;
            case R.id.catch_edit:
                ((OnFishCatchEditListener) getActivity()).onFishCatchEdit(fishCatch);
                break;
            case R.id.catch_location:
                showSpot();
                break;
            // Adding and viewing more both open the comments screen for this catch with
            // "invoke_input" set to true, and wait for its result under REQUEST_ADD_COMMENTS.
            case R.id.catch_comments_add:
            case R.id.catch_comments_more:
                Bundle args = new Bundle();
                args.putParcelable("fish_catch", fishCatch);
                args.putBoolean("invoke_input", true);
                String title = getString(R.string.comments_ab_title);
                Intent i = DetailedActivity.getLaunchIntent(getActivity(), CommentsFragment.class, args, title, false);
                startActivityForResult(i, REQUEST_ADD_COMMENTS);
                break;
            default:
                // Any other clicked view, such as the catch image, opens the URL stored in its tag
                // when there is one.
                String url = String.class.cast(v.getTag());
                if (!TextUtils.isEmpty(url)) {
                    ((OnImageSelectedListener) getActivity()).onImageSelected(url);
                }
                break;
        }
    }

    /**
     * Uses the same spot-count cases as the label: zero spots shows catches near the coordinates,
     * one opens that spot, and several open a dialog listing them.
     */
    private void showSpot() {
        int spotCount = fishCatch.getSpots() == null ? 0 : fishCatch.getSpots().size();
        if (spotCount == 0) {
            LatLng latLng = new LatLng(fishCatch.getLatitude(), fishCatch.getLongitude());
            ((OnCatchSelectedListener) getActivity()).onShowLocationCatches(latLng);
        } else if (spotCount == 1) {
            ((OnSpotSelectedListener) getActivity()).onSpotSelected(fishCatch.getSpots().get(0));
        } else {
            SpotsListDialog.newInstance(fishCatch.getSpots()).show(getFragmentManager(), "SpotsListDialog");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng position) {
                ((OnMapSelectedListener) getActivity()).OnMapSelected(fishCatch);
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                ((OnMapSelectedListener) getActivity()).OnMapSelected(fishCatch);
                // Returning true consumes the marker click, so the map's default marker handling
                // does not also run.
                return true;
            }
        });
        UiSettings settings = map.getUiSettings();
        settings.setAllGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);

        LatLng latLng = new LatLng(fishCatch.getLatitude(), fishCatch.getLongitude());
        // The marker is anchored at its centre so the icon sits exactly on the catch coordinates,
        // and the camera jumps there at zoom 15.5 without animation.
        map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_item_default)));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.5f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful return from the comments screen, the new comments go first and the
        // earlier ones follow, then addComments rebuilds the rows from the merged list. For
        // example, 2 new plus 4 existing gives 6, of which the first 5 are shown.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_COMMENTS) {
            ArrayList<Comment> newComments = data.getParcelableArrayListExtra("result_new_comments");
            if (currentComments != null) {
                newComments.addAll(currentComments);
            }
            addComments(newComments);
        }
    }
}
