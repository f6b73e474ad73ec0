/*
 * Shows a tutorial step listing spots near the user so they can be toggled as favorites. On
 * resume, while nothing is loaded yet, it asks the host LocationBasedActivity for the last
 * location. onLocationChanged then falls back to LocationHelper and finally to (0, 0) before
 * loadSpots queues a single spots request. onResponse fills the adapter and sets dataLoaded, so
 * later resumes don't reload, and pausing cancels pending requests.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.SpotsListAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.SpotsPage;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.LocationHelper;
import com.zalvitro.volley.VolleyHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

public class TutorialSpotsFragment extends ListFragment implements Response.Listener<SpotsPage>, Response.ErrorListener,
		LocationListener {

	private boolean dataLoaded;
	private SpotsListAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof OnImageSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
		}

		// getActivity() already returns the attached activity here because super.onAttach has run.
		if (!(getActivity() instanceof LocationBasedActivity)) {
			throw new IllegalStateException("Activity must implement " + LocationBasedActivity.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new SpotsListAdapter(getActivity());
		adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
	}

	private void loadSpots(LatLng from) {
		// Cancels queued requests tagged with BaseRequest.class first, so only the newest
		// location's request stays pending.
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);

		String url = ApiHelper.getSpotsUrl(false, from, null);
		BaseRequest<SpotsPage> req = new BaseJsonRequest<SpotsPage>(getActivity(), SpotsPage.class, url, this, this);
		VolleyHelper.getQueue(getActivity()).add(req);
	}

	@Override
	public void onResume() {
		super.onResume();

		EntityCacheSession.invalidateSpots(adapter);

		if (!dataLoaded) {
			((LocationBasedActivity) getActivity()).getLastLocation(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((Checkable) v.findViewById(R.id.spot_favorite)).toggle();
	}

	@Override
	public void onResponse(SpotsPage response) {
		for (Spot spot : response.getItems()) {
			adapter.add(spot);
		}

		// The adapter is attached only after data or an error arrives, so ListFragment shows its
		// progress view until then.
		setListAdapter(adapter);
		dataLoaded = true;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			location = LocationHelper.getMyLocation(getActivity());
		}

		// With no location from either source, spots are requested around latitude 0, longitude 0.
		LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : new LatLng(0, 0);
		loadSpots(latLng);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// The empty list then shows the error in place of the progress view.
		setEmptyText("Error: " + volleyError.getMessage());
		setListAdapter(adapter);
	}
}
