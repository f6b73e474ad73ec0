/*
 * Loads catches page by page and hands them to a child view fragment. That child is
 * CatchesListFragment for list or gallery, and CatchesMapFragment for map or satellite. The host
 * must be a LocationBasedActivity, and initDropdownMenu must run before onActivityCreated because
 * showView reads viewMode. When no user, fish, spot or location is given, the fragment asks the
 * host for the device location and loads once it arrives. Each Volley response appends to items,
 * stores the next page number and pushes a copy to the child. A new sort reloads from page one,
 * and the chosen modes go to shared preferences.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.CatchesPage;
import com.zalvitro.entity.CatchesSortMode;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.LocationHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.DropdownMenu;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Paged catches of a user, a fish, a spot, a place, or else near the device, shown as a list, a
 * gallery or a map. View and sort come from the dropdown; the view is remembered only when
 * remember_view is set.
 */
public class CatchesFragment extends Fragment implements DropdownMenuFragment, Response.Listener<CatchesPage>,
        Response.ErrorListener, LocationListener, PagedAdapter.OnNextPageListener {

    /**
     * Sort choices shown in the dropdown. Each id is a CatchesSortMode constant, and icon and
     * title are resource ids. The enum itself is passed to the ApiHelper URL builders and saved in
     * preferences.
     */
    public enum CatchesSort implements DropdownMenu.DropDownItem {
        LATEST(CatchesSortMode.LATEST, R.drawable.ic_action_hook, R.string.catches_sort_latest),
        HEAVIEST(CatchesSortMode.HEAVIEST, R.drawable.ic_record_weight, R.string.catches_sort_heaviest),
        LONGEST(CatchesSortMode.LONGEST, R.drawable.ic_record_length, R.string.catches_sort_longest);

        private int id;
        private int icon;
        private int title;

        private CatchesSort(int id, int icon, int title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public int getIcon() {
            return icon;
        }

        @Override
        public int getTitle() {
            return title;
        }
    }

    /**
     * View choices with ids 1 to 4. MAP and SATELLITE differ only in the map type that getMapType
     * derives.
     */
    public enum CatchesView implements DropdownMenu.DropDownItem {
        LIST(1, R.drawable.ic_all_items, R.string.catches_view_list),
        GALLERY(2, R.drawable.ic_spot_empty_stratch, R.string.catches_view_gallery),
        MAP(3, R.drawable.ic_view_mode_map, R.string.items_view_map),
        SATELLITE(4, R.drawable.ic_view_mode_satellite, R.string.items_view_satellite);

        private int id;
        private int icon;
        private int title;

        private CatchesView(int id, int icon, int title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public int getIcon() {
            return icon;
        }

        @Override
        public int getTitle() {
            return title;
        }

        /**
         * True for the two modes served by CatchesMapFragment. onDropDownItemSelected uses it to
         * decide whether the child fragment must be swapped.
         */
        private boolean isMap() {
            return this == MAP || this == SATELLITE;
        }
    }

    /**
     * user, fish, spot and location pick the catches source. loadPage gives precedence in that
     * order.
     */
    public static final String ARG_USER = "user";
    public static final String ARG_FISH = "fish";
    public static final String ARG_SPOT = "spot";
    public static final String ARG_LOCATION = "location";
    public static final String ARG_REMEMBER_VIEW = "remember_view";
    /**
     * Holds a CatchesView constant name. valueOf in initDropdownMenu throws on an unknown name.
     */
    public static final String ARG_VIEW_MODE = "view_mode";

    /**
     * Matched in onActivityResult to pick up a place chosen in SearchActivity.
     */
    private static final int REQUEST_SEARCH = 9001;

    private User user;
    private Fish fish;
    private Spot spot;
    /**
     * Centre for nearby catches. It is null until set from the arguments, a searched place or the
     * device location, and once set, later reloads reuse it.
     */
    private LatLng location;
    /**
     * The place the map centres on: the location argument or a searched place.
     */
    private LatLng targetLocation;
    private boolean rememberView;

    private CatchesView viewMode;
    private CatchesSort sortMode;

    /**
     * Current child. showView replaces it, and it receives items, the next page and load errors.
     */
    private BaseViewFragment<FishCatch> viewFragment;
    /**
     * All catches loaded so far across pages. null means nothing has arrived since the last
     * loadCatches.
     */
    private ArrayList<FishCatch> items;
    /**
     * Page number from the last response, handed to the list child. Reset to -1 on every reload.
     */
    private int nextPage = -1;
    /**
     * Keeps requests from overlapping. It is set before each request and cleared on response,
     * error or onPause.
     */
    private boolean pageLoading;

    /**
     * Builds a fragment for one user's catches. rememberView decides whether view changes are
     * saved to preferences.
     */
    public static CatchesFragment newInstance(User user, boolean rememberView) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        args.putBoolean(ARG_REMEMBER_VIEW, rememberView);
        CatchesFragment fragment = new CatchesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is later cast to call getLastLocation, so a wrong host fails here at attach
        // rather than during loading.
        if (!(activity instanceof LocationBasedActivity)) {
            throw new IllegalStateException("Activity must implement " + LocationBasedActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = getArguments().getParcelable(ARG_USER);
        fish = getArguments().getParcelable(ARG_FISH);
        spot = getArguments().getParcelable(ARG_SPOT);
        location = getArguments().getParcelable(ARG_LOCATION);
        // targetLocation starts equal to location and changes with it after a place search.
        targetLocation = location;

        // Place search only makes sense for catches around a location.
        setHasOptionsMenu(user == null && fish == null && spot == null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catches, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewMode is set in initDropdownMenu, which the host calls on attach.
        showView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // items stays null when onPause cancelled the first load, so resuming starts it again.
        // pageLoading stops a second start while one is running.
        if (items == null) {
            if (!pageLoading) {
                loadCatches();
            }
        } else {
            // Catches deleted meanwhile leave the list.
            int count = items.size();
            // A catch removed from items here shrinks the list. Only then is the child refreshed.
            EntityCacheSession.invalidateFishCatches(items);
            if (count != items.size()) {
                showItems();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged BaseRequest.class. Clearing pageLoading lets onResume or
        // onNextPage start loading again.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        pageLoading = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.catches_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_catches_search) {
            // Opens the place search with the catches hint. The choice comes back to
            // onActivityResult under REQUEST_SEARCH.
            Intent intent = SearchActivity.getLaunchIntent(getActivity(), SearchFragment.class, null,
                    R.string.catches_search_hint);
            startActivityForResult(intent, REQUEST_SEARCH);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A searched place replaces the location, and its catches are loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            // The search result is read as a MapLocation under SEARCH_RESULT, and only its
            // coordinates are kept.
            MapLocation mapLocation = data.getParcelableExtra(SearchActivity.SEARCH_RESULT);
            location = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            targetLocation = location;
            // A live map is re-centred at once. A list child needs nothing, and a later showView
            // reads targetLocation.
            if (viewFragment instanceof CatchesMapFragment) {
                ((CatchesMapFragment) viewFragment).setTargetLocation(targetLocation);
            }
            loadCatches();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the child view fragment for the current view mode and gives it the loaded items.
     */
    private void showView() {
        if (viewMode.isMap()) {
            CatchesMapFragment mapFragment = new CatchesMapFragment();
            mapFragment.setMapType(getMapType());
            mapFragment.setTargetLocation(targetLocation);
            viewFragment = mapFragment;
        } else {
            // LIST and GALLERY share CatchesListFragment. The flag is true only for GALLERY.
            viewFragment = CatchesListFragment.newInstance(viewMode == CatchesView.GALLERY);
        }

        // Items go to the new child before the transaction commits, so switching views shows what
        // is already loaded without a reload.
        if (items != null) {
            showItems();
        }
        // replace drops the previous child. That is why items are kept in this fragment rather
        // than in the child.
        getChildFragmentManager().beginTransaction().replace(R.id.catches_content, viewFragment).commit();
    }

    private int getMapType() {
        // SATELLITE gives the satellite type. Every other mode gives the normal type, though only
        // MAP uses it.
        return viewMode == CatchesView.SATELLITE ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
    }

    private void showItems() {
        // A copy is passed, so changes the child makes to its list never reach items.
        viewFragment.setItems(new ArrayList<FishCatch>(items));
        // Only the list child pages: it gets nextPage and calls back onNextPage. The map child
        // shows just the catches loaded so far.
        if (viewFragment instanceof CatchesListFragment) {
            ((CatchesListFragment) viewFragment).setNextPage(nextPage, this);
        }
    }

    /**
     * Starts over from page 1. Catches near the device wait for its location first.
     */
    private void loadCatches() {
        // Cancelling first keeps a reply for the previous sort or place from appending to the new
        // list.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        items = null;
        nextPage = -1;
        pageLoading = true;
        // Empties the child at once, so catches from the old sort or place are no longer shown.
        viewFragment.setItems(null);

        // With no source given, the device location decides. The host answers through
        // onLocationChanged.
        if (user == null && fish == null && spot == null && location == null) {
            ((LocationBasedActivity) getActivity()).getLastLocation(this);
        } else {
            loadPage(1);
        }
    }

    private void loadPage(int page) {
        pageLoading = true;

        // Precedence is user, fish, spot, then location. For example, arguments holding both a
        // fish and a spot list the fish's catches.
        String url;
        if (user != null) {
            url = ApiHelper.getUserCatchesUrl(user, page, sortMode, null);
        } else if (fish != null) {
            url = ApiHelper.getFishCatchesUrl(fish, page, sortMode);
        } else if (spot != null) {
            url = ApiHelper.getSpotCatchesUrl(spot, page, sortMode, null);
        } else {
            // The cast picks one getCatchesUrl overload for the null argument.
            url = ApiHelper.getCatchesUrl(location, page, sortMode, (Fish) null);
        }

        // This fragment is both listener and error listener, so replies reach onResponse or
        // onErrorResponse.
        BaseJsonRequest<CatchesPage> request = new BaseJsonRequest<CatchesPage>(getActivity(), CatchesPage.class, url,
                this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    @Override
    public void onLocationChanged(Location deviceLocation) {
        // Only the first answer loads; later loads reuse the location.
        if (location == null && getActivity() != null) {
            // A null answer from the host falls back to LocationHelper.
            if (deviceLocation == null) {
                deviceLocation = LocationHelper.getMyLocation(getActivity());
            }
            // With no location at all, (0, 0) is used, so loading still goes ahead.
            location = deviceLocation != null ? new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude())
                    : new LatLng(0, 0);
            loadPage(1);
        }
    }

    @Override
    public void onNextPage(int page) {
        // A call while a page is in flight is ignored, so reaching the end twice fetches that page
        // once.
        if (!pageLoading) {
            loadPage(page);
        }
    }

    @Override
    public void onResponse(CatchesPage response) {
        pageLoading = false;
        // loadCatches leaves items null, so the first page starts a fresh list and later pages
        // append. For example, two pages of 20 give 40 items.
        if (items == null) {
            items = new ArrayList<FishCatch>();
        }
        items.addAll(response.getItems());
        // Stored here and passed to the list child, which hands it back through onNextPage.
        nextPage = response.getNextPageNumber();
        showItems();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pageLoading = false;
        // Catches already loaded stay in items. Only the child is told of the error.
        viewFragment.onLoadingError("Error: " + error.getMessage());
    }

    @Override
    public void initDropdownMenu(Context context, DropdownMenu dropdownMenu) {
        // Arguments are read here because viewMode must exist before onActivityCreated calls
        // showView.
        rememberView = getArguments().getBoolean(ARG_REMEMBER_VIEW);
        String viewName = getArguments().getString(ARG_VIEW_MODE);

        // A view given in the arguments wins; otherwise the saved one, if views are remembered.
        if (viewName != null) {
            // For example, "SATELLITE" selects CatchesView.SATELLITE.
            viewMode = CatchesView.valueOf(viewName);
        } else if (rememberView) {
            viewMode = SharedPreferenceHelper.getCatchesViewMode(context, CatchesView.LIST);
        } else {
            viewMode = CatchesView.LIST;
        }
        // Sort always comes from preferences, whatever rememberView says. Both branches below save
        // it.
        sortMode = SharedPreferenceHelper.getCatchesSortMode(context, CatchesSort.LATEST);

        // Each menu starts on the current mode, with all constants of its enum as choices.
        dropdownMenu.addMenu(viewMode, CatchesView.values());
        dropdownMenu.addMenu(sortMode, CatchesSort.values());
    }

    @Override
    public void onDropDownItemSelected(DropdownMenu.DropDownItem dropDownItem) {
        if (dropDownItem instanceof CatchesView) {
            CatchesView previous = viewMode;
            // previous is kept to tell a map-to-map switch apart from one that needs a new child.
            viewMode = (CatchesView) dropDownItem;
            // Map and satellite share one map fragment; only its type changes.
            if (previous.isMap() && viewMode.isMap()) {
                ((CatchesMapFragment) viewFragment).setMapType(getMapType());
            } else {
                showView();
            }
        } else if (dropDownItem instanceof CatchesSort) {
            sortMode = (CatchesSort) dropDownItem;
            // Catches sorted differently can't extend the current pages, so loading restarts from
            // page one.
            loadCatches();
        }

        // With remember_view both modes are saved. Otherwise only the sort is saved, and
        // initDropdownMenu still restores it later.
        if (rememberView) {
            SharedPreferenceHelper.saveCatchesModes(getActivity(), viewMode, sortMode);
        } else {
            SharedPreferenceHelper.saveCatchesSortMode(getActivity(), sortMode);
        }
    }
}
