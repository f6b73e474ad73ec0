/*
 * Searches spots and map locations together for a typed query, and lists spots first, then
 * locations, in one adapter. Each query goes through initSearch, which cancels the previous tagged
 * request, clears the list and queues a new one. onResponse or onErrorResponse hides the progress
 * bar, then either fills the adapter or shows the empty text while a query is set. A tapped row is
 * handed to the host activity as a spot or a map location depending on its type, so onAttach
 * requires the activity to implement both listener interfaces.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.SpotLocationAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.SpotSearch;
import com.zalvitro.fragment.listener.OnMapLocationSelectedListener;
import com.zalvitro.fragment.listener.OnMapSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

public class SpotSearchFragment extends ListFragment implements SearchView.OnQueryTextListener, Response.ErrorListener, Response.Listener<SpotSearch> {

	/**
	 * Tag for this fragment's search request, used to cancel it on each new query and in
	 * onDestroy.
	 */
	private static final String TAG_REQUEST_LOCATION = "request_location";

	private TextView mEmptyText;
	private ProgressBar mProgressBar;

	private SpotLocationAdapter mAdapter;
	private String mQuery;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both checks are needed because onListItemClick casts to either interface, depending on
		// the row.
		if (!(activity instanceof OnMapLocationSelectedListener)) {
			throw new IllegalStateException("Activity must implement " + OnMapSelectedListener.class.getSimpleName());
		}
		if (!(activity instanceof OnSpotSelectedListener)) {
			throw new IllegalStateException("Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new SpotLocationAdapter(getActivity());
		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		mEmptyText = (TextView) view.findViewById(android.R.id.empty);
		mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		
		mEmptyText.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setDivider(getResources().getDrawable(R.drawable.divider));
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting the same text as the last query does nothing, since typing has already
		// started that search.
		if (!query.equals(mQuery)) {
			mQuery = query;
			initSearch();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every text change starts a new search; empty text cancels the request and clears the
		// list.
		mQuery = newText;
		initSearch();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the current rows from the same objects on each resume, without running the
		// search again.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_LOCATION);
		super.onDestroy();
	}
	
	private void initSearch() {
		if (!TextUtils.isEmpty(mQuery)) {
			BaseJsonRequest<SpotSearch> request = new BaseJsonRequest<SpotSearch>(getActivity(), SpotSearch.class, ApiHelper.getSpotSearchUrl(mQuery), this, this);
			request.setTag(TAG_REQUEST_LOCATION);
			
			// Cancelling before adding means only the newest query's response is delivered.
			VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_LOCATION);
			VolleyHelper.getQueue(getActivity()).add(request);
			updateAdapter(null);
			
			mProgressBar.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.GONE);
		} else {
			VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_LOCATION);
			updateAdapter(null);
			mProgressBar.setVisibility(View.GONE);
			mEmptyText.setVisibility(View.GONE);
		}
	}
	
	private void updateEmptyText(CharSequence text) {
		// The message appears only while a query is set, so clearing the box never shows it.
		if (!TextUtils.isEmpty(mQuery)) {
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyText.setText(text);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mProgressBar.setVisibility(View.GONE);
		updateEmptyText(getString(R.string.no_items));
		updateAdapter(null);
	}

	@Override
	public void onResponse(SpotSearch response) {
		mProgressBar.setVisibility(View.GONE);
		// The result counts as empty only when both lists are empty; for example, zero spots and
		// two locations still fill the list with two rows.
		if (response.getSpots().size() == 0 && response.getMapLocationList().size() == 0) {
			updateEmptyText(getString(R.string.no_items));
			updateAdapter(null);
		} else {
			updateAdapter(response);
		}
	}
	
	private void updateAdapter(SpotSearch spotSearch) {
		// Notifications are switched off during clear and add, and one notifyDataSetChanged at the
		// end refreshes the list once. A null result leaves it empty.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		
		if (spotSearch != null) {
			// Spots are added before locations, so with 3 spots and 2 locations, positions 0 to 2
			// are spots and 3 to 4 are locations.
			for(Spot spot : spotSearch.getSpots()) {
				mAdapter.add(spot);
			}
			
			for(MapLocation item : spotSearch.getMapLocationList()) {
				mAdapter.add(item);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object o = mAdapter.getItem(position);
		// Any row that is not a Spot is taken as a MapLocation, the only other type updateAdapter
		// adds.
		if (o instanceof Spot) {
			((OnSpotSelectedListener) getActivity()).onSpotSelected((Spot) o);
		} else {
			((OnMapLocationSelectedListener) getActivity()).onMapLocationSelected((MapLocation) o);
		}
	}
}
