/*
 * Loads spots from the server and shows them through one child fragment, a list or a map. The
 * child can be swapped without refetching, because the loaded page is kept in items. The host must
 * call initDropdownMenu before onActivityCreated, since that call sets the view and sort modes
 * that showView and the URLs depend on. loadSpots picks the URL from the arguments and the known
 * location, and asks the host for a location when there is neither a user nor a place;
 * onLocationChanged and onResponse finish that chain. A dropdown pick either swaps the child or
 * reloads, and both modes are saved after each pick.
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
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.DetailedActivity;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.adapter.SpotsListAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.SpotsPage;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.SpotsListDialog;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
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
 * Spots near the device (or a searched place), the followed ones, or a user's created or followed
 * spots, as a list or on a map. Its actions add a spot and search for spots and places.
 */
public class SpotsFragment extends Fragment implements DropdownMenuFragment, Response.Listener<SpotsPage>,
        Response.ErrorListener, LocationListener {

    /**
     * MAP and SATELLITE both use SpotsMapFragment and differ only in the map type that getMapType
     * returns.
     */
    public enum SpotsViewMode implements DropdownMenu.DropDownItem {
        LIST(1, R.drawable.ic_all_items, R.string.spots_view_list),
        MAP(2, R.drawable.ic_view_mode_map, R.string.items_view_map),
        SATELLITE(3, R.drawable.ic_view_mode_satellite, R.string.items_view_satellite);

        private int id;
        private int icon;
        private int title;

        private SpotsViewMode(int id, int icon, int title) {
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
     * FAVORITES sets the boolean passed to getSpotsUrl and keeps a newly added spot out of the
     * shown list.
     */
    public enum SpotsSortMode implements DropdownMenu.DropDownItem {
        NEAR_ME(0, R.drawable.ic_near_me, R.string.spots_sort_near_me),
        FAVORITES(1, R.drawable.ic_favorite_item, R.string.spots_sort_favorites);

        private int id;
        private int icon;
        private int title;

        private SpotsSortMode(int id, int icon, int title) {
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
     * Spots as markers; the bottom panel shows the selected spot's row, a cluster opens its list.
     */
    public static class SpotsMapFragment extends BaseMapFragment<Spot> {

        private SpotsListAdapter adapter;

        /**
         * The cast holds because this is the same activity that SpotsFragment's onAttach checked
         * for OnSpotSelectedListener.
         */
        @Override
        public void onItemSelected(Spot item) {
            ((OnSpotSelectedListener) getActivity()).onSpotSelected(item);
        }

        @Override
        public void onClusterSelected(ArrayList<Spot> items) {
            // For a child fragment this is SpotsFragment's child manager, so the dialog is shown
            // from there.
            SpotsListDialog.newInstance(items).show(getFragmentManager(), "SpotsListDialog");
        }

        @Override
        public LatLng getLatLngFromItem(Spot item) {
            return new LatLng(item.getLatitude(), item.getLongitude());
        }

        /**
         * BaseMapFragment asks for the adapter in onAttach, so it is created on first use.
         */
        @Override
        protected ArrayAdapter<Spot> getAdapter() {
            if (adapter == null) {
                adapter = new SpotsListAdapter(getActivity());
                adapter.setOnImageSelectedListener(this);
            }
            return adapter;
        }

        @Override
        protected boolean isValidItem(Spot item) {
            // Returns false for any spot that EntityCacheSession reports as removed.
            return !EntityCacheSession.isRemoved(item);
        }
    }

    public static final String ARG_USER = "user";
    /**
     * newInstance puts only ARG_USER, so an absent created or following flag reads as false.
     */
    public static final String ARG_CREATED = "created";
    public static final String ARG_FOLLOWING = "following";

    /**
     * These keep the two results apart in onActivityResult.
     */
    private static final int REQUEST_ADD_SPOT = 9101;
    private static final int REQUEST_SEARCH = 9102;

    private User user;
    private boolean created;
    private boolean following;
    /**
     * The point spots are searched around, either the device position or a searched place; once it
     * is set, later location callbacks are ignored.
     */
    private LatLng location;
    /**
     * A searched place the map centres on.
     */
    private LatLng targetLocation;

    private SpotsViewMode viewMode;
    private SpotsSortMode sortMode;

    private BaseViewFragment<Spot> viewFragment;
    /**
     * The last loaded page, kept so that view switches and resumes need no new request. It is null
     * while loading, and the child only ever gets copies of it.
     */
    private ArrayList<Spot> items;
    /**
     * True from loadSpots until a response, an error or onPause, so onResume does not start a
     * second load.
     */
    private boolean loading;

    public static SpotsFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        SpotsFragment fragment = new SpotsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnSpotSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
        }
        if (!(activity instanceof LocationBasedActivity)) {
            throw new IllegalStateException("Activity must implement " + LocationBasedActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        // Without ARG_USER, user is null and spots are loaded around a location instead.
        user = getArguments().getParcelable(ARG_USER);
        created = getArguments().getBoolean(ARG_CREATED);
        following = getArguments().getBoolean(ARG_FOLLOWING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spots, container, false);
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

        // The first resume, or a resume after onPause cancelled a load, finds items null and
        // loading false, so a new load starts.
        if (items == null) {
            if (!loading) {
                loadSpots();
            }
        } else {
            // Spots deleted meanwhile leave the list.
            int count = items.size();
            // The size check is how a removal inside invalidateSpots is detected. For example, 12
            // spots with 2 removed leave 10, and the child gets a new copy; an unchanged size
            // pushes nothing.
            EntityCacheSession.invalidateSpots(items);
            if (count != items.size()) {
                viewFragment.setItems(new ArrayList<Spot>(items));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        // After onPause's cancelAll no response will come, so the flag is cleared for onResume to
        // reload.
        loading = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.spots_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_spots_add:
                // No arguments put SpotInputFragment in add mode.
                Intent addIntent = DetailedActivity.getLaunchIntent(getActivity(), SpotInputFragment.class, null,
                        getString(R.string.spots_add_ab_title), false);
                // The new spot comes back through onActivityResult under REQUEST_ADD_SPOT.
                startActivityForResult(addIntent, REQUEST_ADD_SPOT);
                return true;

            case R.id.action_spots_search:
                Intent searchIntent = SearchActivity.getLaunchIntent(getActivity(), SpotSearchFragment.class, null,
                        R.string.spots_search_hint);
                startActivityForResult(searchIntent, REQUEST_SEARCH);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new spot goes to the top of the shown spots, unless they are the followed ones. A searched
     * place replaces the device location, and the spots near it are loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_SPOT) {
            Spot spot = data.getParcelableExtra(DetailedActivity.RESULT_SPOT);
            if (items != null && sortMode != SpotsSortMode.FAVORITES) {
                // When items is null the page is still loading, and the spot is not added here.
                items.add(0, spot);
                viewFragment.setItems(new ArrayList<Spot>(items));
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SEARCH) {
            MapLocation mapLocation = data.getParcelableExtra(SearchActivity.SEARCH_RESULT);
            // With a user set, loadSpots still requests that user's spots, so the new location
            // then only matters as the map target.
            location = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            targetLocation = location;
            // A list child has no map to recentre; the target is kept and passed on at the next
            // showView.
            if (viewFragment instanceof SpotsMapFragment) {
                ((SpotsMapFragment) viewFragment).setTargetLocation(targetLocation);
            }
            loadSpots();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the child view fragment for the current view mode and gives it the loaded spots.
     */
    private void showView() {
        if (viewMode == SpotsViewMode.LIST) {
            viewFragment = new SpotsListFragment();
        } else {
            SpotsMapFragment mapFragment = new SpotsMapFragment();
            mapFragment.setMapType(getMapType());
            mapFragment.setTargetLocation(targetLocation);
            viewFragment = mapFragment;
        }

        // With no page yet the child starts empty, and onResponse fills it.
        if (items != null) {
            viewFragment.setItems(new ArrayList<Spot>(items));
        }
        // replace drops the previous child, so a view switch discards the old list or map.
        getChildFragmentManager().beginTransaction().replace(R.id.spots_content, viewFragment).commit();
    }

    private int getMapType() {
        // Any mode other than SATELLITE, including a null one, gives the normal map.
        return viewMode == SpotsViewMode.SATELLITE ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
    }

    /**
     * A user's spots load at once; spots near the device wait for its location first.
     */
    private void loadSpots() {
        // Cancelling first keeps an older request from answering into the new load.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        items = null;
        loading = true;
        // The child gets null, so it drops the old spots while the new ones load.
        viewFragment.setItems(null);

        // A user's spots take precedence over any known location. Otherwise a known location is
        // used, and only when there is neither is the host asked; its answer arrives in
        // onLocationChanged.
        if (user != null) {
            request(ApiHelper.getUserSpotsUrl(user, null, sortMode, created, following));
        } else if (location != null) {
            request(ApiHelper.getSpotsUrl(sortMode == SpotsSortMode.FAVORITES, location, null));
        } else {
            ((LocationBasedActivity) getActivity()).getLastLocation(this);
        }
    }

    private void request(String url) {
        // This fragment receives both the success and the error callback.
        BaseJsonRequest<SpotsPage> request = new BaseJsonRequest<SpotsPage>(getActivity(), SpotsPage.class, url,
                this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    @Override
    public void onLocationChanged(Location deviceLocation) {
        // Only the first answer loads; later loads reuse the location.
        if (location == null && getActivity() != null) {
            // A null answer from the host falls back to LocationHelper. If that is null too, spots
            // are requested around 0,0.
            if (deviceLocation == null) {
                deviceLocation = LocationHelper.getMyLocation(getActivity());
            }
            location = deviceLocation != null ? new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude())
                    : new LatLng(0, 0);
            // This request runs outside loadSpots, so loading stays true, from the loadSpots that
            // asked for the location, until onResponse or onErrorResponse.
            request(ApiHelper.getSpotsUrl(sortMode == SpotsSortMode.FAVORITES, location, null));
        }
    }

    @Override
    public void onResponse(SpotsPage response) {
        loading = false;
        // response.getItems() is copied, so items does not share the page's list.
        items = new ArrayList<Spot>(response.getItems());
        viewFragment.setItems(new ArrayList<Spot>(items));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loading = false;
        // The child shows the error. items stays null, so the next onResume loads again.
        viewFragment.onLoadingError("Error: " + error.getMessage());
    }

    @Override
    public void initDropdownMenu(Context context, DropdownMenu dropdownMenu) {
        // Must run before onActivityCreated: a null viewMode is not LIST, so showView would build
        // a map.
        viewMode = SharedPreferenceHelper.getSpotsViewMode(context, SpotsViewMode.LIST);
        sortMode = SharedPreferenceHelper.getSpotsSortMode(context, SpotsSortMode.NEAR_ME);

        // values() passes every mode in declaration order, with the current one alongside.
        dropdownMenu.addMenu(viewMode, SpotsViewMode.values());
        dropdownMenu.addMenu(sortMode, SpotsSortMode.values());
    }

    @Override
    public void onDropDownItemSelected(DropdownMenu.DropDownItem dropDownItem) {
        if (dropDownItem instanceof SpotsViewMode) {
            SpotsViewMode previous = viewMode;
            viewMode = (SpotsViewMode) dropDownItem;
            // Map and satellite share one map fragment; only its type changes.
            if (previous != SpotsViewMode.LIST && viewMode != SpotsViewMode.LIST) {
                ((SpotsMapFragment) viewFragment).setMapType(getMapType());
            } else {
                // Any change to or from LIST, and re-picking LIST, rebuilds the child. LIST to MAP
                // replaces the list with a map, while MAP to SATELLITE above only changes the map
                // type.
                showView();
            }
        } else if (dropDownItem instanceof SpotsSortMode) {
            sortMode = (SpotsSortMode) dropDownItem;
            // A new sort always refetches, since the page in items was loaded for the old sort.
            loadSpots();
        }
        // Both modes are saved after every pick, whichever menu it came from.
        SharedPreferenceHelper.saveSpotsModes(getActivity(), viewMode, sortMode);
    }
}
