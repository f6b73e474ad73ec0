/*
 * Shows one fish catch, passed as a parcelable argument, on a CatchesMapFragment centred on its
 * position, and lets the user switch between map and satellite through a dropdown.
 * initDropdownMenu reads the view mode from shared preferences and has to run before
 * onActivityCreated, which applies that mode. Each mode change is saved back to preferences. On
 * resume the catch's marker is tapped programmatically unless the cache session reports the catch
 * as removed, and on pause pending requests are cancelled.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.R;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnMapSelectedListener;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.DropdownMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class FishCatchFragment extends Fragment implements DropdownMenuFragment {

	/**
	 * Dropdown entries for the map style, each with an id, an icon drawable and a title string.
	 */
	public enum FishCatchViewMode implements DropdownMenu.DropDownItem {
		SATELLITE(1, R.drawable.ic_view_mode_satellite, R.string.items_view_satellite), MAP(2, R.drawable.ic_view_mode_map, R.string.items_view_map);

		private int id;
		private int icon;
		private int title;

		private FishCatchViewMode(int id, int icon, int title) {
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
	 * Key of the required FishCatch argument; without it onCreate throws a NullPointerException.
	 */
	public static final String ARG_FISH_CATCH = "fishCatch";

	private CatchesMapFragment mapFragment;
	private FishCatchViewMode viewMode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OnMapSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnMapSelectedListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		final List<FishCatch> items = new ArrayList<>();

		final FishCatch fishCatch = getArguments().getParcelable(ARG_FISH_CATCH);
		items.add(fishCatch);

		// The map fragment gets a one-item list holding only this catch, is centred on the catch's
		// coordinates and does not show the user's own location.
		mapFragment = new CatchesMapFragment();
		mapFragment.setItems(items);
		mapFragment.setShowMyLocation(false);
		mapFragment.setTargetLocation(new LatLng(fishCatch.getLatitude(), fishCatch.getLongitude()));

		// The map is placed in the fish_catch_fragment container, replacing whatever fragment is
		// there.
		getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fish_catch_fragment, mapFragment).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fish_catch, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Applies the mode loaded by initDropdownMenu; if that has not run, viewMode is null and
		// the switch in onDropDownItemSelected throws a NullPointerException.
		onDropDownItemSelected(viewMode);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Index 0 is the single catch added in onCreate. Its marker is taken to be the first
		// marker, and a click on it is simulated so the catch opens selected.
		FishCatch fishCatch = mapFragment.getItems().get(0);
		if (!EntityCacheSession.isRemoved(fishCatch)) {
			mapFragment.onMarkerClick(mapFragment.getMarkers().get(0));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels queued Volley requests whose tag is BaseRequest.class, so no response arrives
		// after the fragment has paused.
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
	}

	/**
	 * Falls back to MAP when no mode has been saved.
	 */
	@Override
	public void initDropdownMenu(Context context, DropdownMenu dropdownMenu) {
		// Load view mode from settings
		viewMode = SharedPreferenceHelper.getFishCatchViewMode(getActivity(), FishCatchViewMode.MAP);

		// Menu modes
		dropdownMenu.addMenu(viewMode, FishCatchViewMode.values());
	}

	@Override
	public void onDropDownItemSelected(DropdownMenu.DropDownItem dropDownItem) {
		// The cast holds for items from this menu because initDropdownMenu adds only
		// FishCatchViewMode values.
		viewMode = (FishCatchViewMode) dropDownItem;

		switch (viewMode) {
		case MAP:
			mapFragment.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case SATELLITE:
			mapFragment.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		}

		// Saved on every call, including the one made from onActivityCreated, so the stored mode
		// matches the shown map.
		SharedPreferenceHelper.saveFishCatchViewMode(getActivity(), viewMode);
	}
}
