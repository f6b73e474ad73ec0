/*
 * Shows a list of map locations that match a text query typed into a SearchView, and passes a
 * tapped location to the host activity. Each query goes through initSearch, which cancels any
 * tagged request still in flight, queues a new one and shows the progress bar. onResponse or
 * onErrorResponse then hides the bar, and either fills the adapter through updateAdapter or shows
 * the empty text. mQuery is read by these steps to decide whether a search runs and whether the
 * empty text may appear.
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
import com.zalvitro.adapter.MapLocationAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.MapLocationPage;
import com.zalvitro.fragment.listener.OnMapLocationSelectedListener;
import com.zalvitro.fragment.listener.OnMapSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

import java.util.List;

public class SearchFragment extends ListFragment implements SearchView.OnQueryTextListener, Response.ErrorListener, Response.Listener<MapLocationPage> {

	/**
	 * Tag set on every search request, so a new query, an empty query or onDestroy can drop the
	 * outstanding request with one cancelAll call.
	 */
	private static final String TAG_REQUEST_LOCATION = "request_location";

	private TextView mEmptyText;
	private ProgressBar mProgressBar;

	private MapLocationAdapter mAdapter;
	/**
	 * Last query text received from the SearchView; null or empty means no search is active.
	 */
	private String mQuery;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here, at attach time, means the cast in onListItemClick always finds an activity
		// of this type.
		if (!(activity instanceof OnMapLocationSelectedListener)) {
			throw new IllegalStateException("Activity must implement " + OnMapSelectedListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per fragment instance; initSearch and both response callbacks refill this
		// same adapter.
		mAdapter = new MapLocationAdapter(getActivity());
		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		mEmptyText = (TextView) view.findViewById(android.R.id.empty);
		mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		
		// Both views start hidden, and initSearch and the callbacks switch them on as a search
		// runs.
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
	public void onDestroy() {
		// Cancelling the tagged request stops Volley from delivering a late response to this
		// fragment's callbacks.
		VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_LOCATION);
		super.onDestroy();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The search restarts only when the text differs from the last query. onQueryTextChange
		// has usually stored the same text already, so pressing submit after typing normally sends
		// nothing new.
		if (!query.equals(mQuery)) {
			mQuery = query;
			initSearch();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every change in the text starts a new request. An empty text cancels it, clears the rows
		// and hides the progress and empty views.
		mQuery = newText;
		initSearch();
		return true;
	}
	
	private void initSearch() {
		if (!TextUtils.isEmpty(mQuery)) {
			BaseJsonRequest<MapLocationPage> request = new BaseJsonRequest<MapLocationPage>(getActivity(), MapLocationPage.class, ApiHelper.getLocationSearchUrl(mQuery), this, this);
			request.setTag(TAG_REQUEST_LOCATION);
			
			// Cancelling before adding means only the newest query's response is delivered, so a
			// slower, older request cannot overwrite newer results.
			VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_LOCATION);
			VolleyHelper.getQueue(getActivity()).add(request);
			// Old rows are cleared at once, so results for the previous text are not shown while
			// the new request runs.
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
		// The message appears only while a query is set, so an empty search box never shows it.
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
	public void onResponse(MapLocationPage response) {
		mProgressBar.setVisibility(View.GONE);
		// A count of 0 is treated as no results, whatever the items list holds; otherwise items
		// fills the adapter.
		if (response.getCount() == 0) {
			updateEmptyText(getString(R.string.no_items));
			updateAdapter(null);
		} else {
			updateAdapter(response.getItems());
		}
	}
	
	private void updateAdapter(List<MapLocation> items) {
		// Notifications are switched off so that clear and each add do not refresh the list one by
		// one; the single notifyDataSetChanged at the end refreshes it once. A null list leaves
		// the adapter empty.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		
		if (items != null) {
			for(MapLocation item : items) {
				mAdapter.add(item);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes the adapter in the order updateAdapter added the items.
		MapLocation mapLocation = mAdapter.getItem(position);
		((OnMapLocationSelectedListener) getActivity()).onMapLocationSelected(mapLocation);
	}
}
