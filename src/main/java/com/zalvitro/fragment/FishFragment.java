/*
 * Lists fish loaded from the API as a FishPage, limited to the challenge or tournament from the
 * host activity's intent when one is present, and filters them locally by a search query. View and
 * sort modes come from a dropdown. Each mode change clears the list, starts a new request and
 * saves both modes to preferences. In multi-choice mode taps build up a selection that is handed
 * to the host; otherwise a tap reports one fish. Requests are cancelled on pause and sent again on
 * resume if no page had arrived.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.FishAdapter;
import com.zalvitro.adapter.SimpleFishAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishPage;
import com.zalvitro.entity.Tournament;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.DropdownMenu;

import java.util.ArrayList;
import java.util.List;

public class FishFragment extends ListFragment implements Response.ErrorListener, Response.Listener<FishPage>, OnImageSelectedListener, MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener, DropdownMenuFragment {

	/**
	 * Dropdown entries choosing between all fish and favourites; the chosen value goes into the
	 * API URL.
	 */
	public enum FishViewMode implements DropdownMenu.DropDownItem {
		ALL(0, R.drawable.ic_all_items, R.string.fish_view_all), FAVORITES(1, R.drawable.ic_favorite_item, R.string.fish_view_favorite);

		private int id;
		private int icon;
		private int title;

		private FishViewMode(int id, int icon, int title) {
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
	 * Dropdown entries choosing alphabetical or popular ordering; also passed into the API URL.
	 */
	public enum FishSortMode implements DropdownMenu.DropDownItem {
		ALPHABETICAL(1, R.drawable.ic_a_z, R.string.fish_sort_alphabetical), POPULAR(2, R.drawable.ic_favorite_item, R.string.fish_sort_popular);

		private int id;
		private int icon;
		private int title;

		private FishSortMode(int id, int icon, int title) {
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
	 * When true, taps add to or remove from selectedItems, and the simpler SimpleFishAdapter is
	 * used.
	 */
	public static final String ARG_MULTI_CHOICE = "arg_multi_choice";

	/**
	 * Current search text; when null or empty, filterItems shows every fish in the page.
	 */
	private String query;
	private Challenge challenge;
	private Tournament tournament;
	/**
	 * Last page received. Null means nothing has arrived since the last mode change, which blocks
	 * filtering and sets reloadOnResume on pause.
	 */
	private FishPage fishPage;
	private boolean multiChoice;

	private ProgressBar progressBar;
	private TextView emptyText;

	private MenuItem searchItem;
	private SearchView searchView;

	private FishViewMode viewMode;
	private FishSortMode sortMode;

	private FishAdapter adapter;
	/**
	 * Selected fish, kept across reloads and filtering so that their rows can be checked again by
	 * id.
	 */
	private ArrayList<Fish> selectedItems = new ArrayList<>();
	private boolean reloadOnResume;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof OnImageSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
		}

		if (!(activity instanceof OnFishSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement " + OnFishSelectedListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (getArguments() != null) {
			multiChoice = getArguments().getBoolean(ARG_MULTI_CHOICE, false);
		}

		// Both extras may be absent. If both are present, loadItems uses the challenge.
		tournament = getActivity().getIntent().getParcelableExtra("tournament");
		challenge = getActivity().getIntent().getParcelableExtra("challenge");

		adapter = multiChoice ? new SimpleFishAdapter(getActivity(), false, false, false) : new FishAdapter(getActivity());
		adapter.setOnImageSelectedListener(this);

		// viewMode and sortMode hold whatever initDropdownMenu has set by this point, and null if
		// it has not run.
		loadItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fish, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.fish_empty_progress);
		emptyText = (TextView) view.findViewById(R.id.fish_empty_text);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Multiple choice is set in both modes; onListItemClick reads the checked state only when
		// multiChoice is true.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		// Each call starts a new load, and each load cancels the one before it, so only the
		// request from the second call is left running.
		onDropDownItemSelected(viewMode);
		onDropDownItemSelected(sortMode);
	}

	/**
	 * The list gets its adapter on the first response or error, and after that it is not set
	 * again.
	 */
	private void checkAdapter() {
		// Apply list adapter
		if (getListAdapter() == null) {
			setListAdapter(adapter);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setEmptyView(view.findViewById(R.id.fish_empty_container));
	}

	@Override
	public void onResume() {
		super.onResume();

		adapter.notifyDataSetChanged();

		// A load cancelled in onPause is issued again.
		if (reloadOnResume) {
			reloadOnResume = false;
			loadItems();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A load cancelled below with no page yet (fishPage null) would never complete, so
		// onResume sends it again; once a page has arrived, nothing is reloaded.
		reloadOnResume = fishPage == null;
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fish_menu, menu);

		// Configure the search info and add any event listeners
		searchItem = menu.findItem(R.id.action_search);
		searchItem.setOnActionExpandListener(this);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getText(R.string.fish_search_hint));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		checkAdapter();

		// The Volley message is shown in the empty view, and the progress bar is hidden.
		emptyText.setText("Error: " + error.getMessage());
		progressBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(FishPage response) {
		checkAdapter();

		fishPage = response;
		progressBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.fish_no_items);

		// When getFishList() is empty the adapter stays as cleared, so the empty view shows the
		// no-items text.
		if (response.getFishList().size() != 0) {
			filterItems();
		}
	}

	/**
	 * Needs fishPage to be set. The match is a case-insensitive substring, so the query "TROUT"
	 * keeps "Rainbow trout".
	 */
	private void filterItems() {
		List<Fish> items;

		if (TextUtils.isEmpty(query)) {
			items = fishPage.getItems();
		} else {
			items = new ArrayList<>();
			for (Fish f : fishPage.getItems()) {
				if (f.getName().toLowerCase().contains(query.toLowerCase())) {
					items.add(f);
				}
			}
		}

		// Notifications are turned off so that clear and each add do not redraw the list one by
		// one; a single notifyDataSetChanged follows.
		adapter.setNotifyOnChange(false);
		adapter.clear();

		for (Fish fish : items) {
			adapter.add(fish);
		}

		adapter.notifyDataSetChanged();

		// Restore the selected items after load
		getListView().clearChoices();
		for (Fish fish : selectedItems) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (fish.getId() == adapter.getItem(i).getId()) {
					getListView().setItemChecked(i, true);
					break;
				}
			}
		}
	}

	@Override
	public void onImageSelected(String url) {
		((OnImageSelectedListener) getActivity()).onImageSelected(url);
	}

	private void loadItems() {
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);

		// Only page 1 is ever requested here.
		String url = ApiHelper.getFishUrl(1, viewMode, sortMode);

		// Restrict the list to the current challenge (type 1) or tournament (type 0)
		if (challenge != null) {
			url = ApiHelper.getFishUrl(1, viewMode, sortMode, 1, challenge.getId());
		} else if (tournament != null) {
			url = ApiHelper.getFishUrl(1, viewMode, sortMode, 0, tournament.getId());
		}

		BaseJsonRequest<FishPage> request = new BaseJsonRequest<FishPage>(getActivity(), FishPage.class, url, this, this);
		VolleyHelper.getQueue(getActivity()).add(request);

		// The modes are saved on every load, including the loads made from onCreate and
		// onActivityCreated.
		SharedPreferenceHelper.saveFishModes(getActivity(), viewMode, sortMode);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// In multiple-choice mode the list has already toggled the row before this runs, so
		// isItemChecked gives the new state. The host receives the whole selection list each time.
		if (multiChoice) {
			if (l.isItemChecked(position)) {
				selectedItems.add(adapter.getItem(position));
			} else {
				selectedItems.remove(adapter.getItem(position));
			}

			((OnFishSelectedListener) getActivity()).onMultipleFishSelection(selectedItems);
		} else {
			((OnFishSelectedListener) getActivity()).onFishSelected(adapter.getItem(position));
		}
	}

	/**
	 * The query listener is attached only while search is expanded. The query is reset, but the
	 * list is not filtered again until text changes.
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		searchView.setOnQueryTextListener(this);
		query = null;

		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// The listener is detached and, if a page is loaded, the full list is shown again.
		searchView.setOnQueryTextListener(null);
		query = null;

		if (fishPage != null) {
			filterItems();
		}

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.query = query;

		if (fishPage != null) {
			filterItems();
		}

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke filters the loaded page again; before any page arrives, the query is
		// only stored.
		this.query = newText;

		if (fishPage != null) {
			filterItems();
		}

		return true;
	}

	@Override
	public void initDropdownMenu(Context context, DropdownMenu dropdownMenu) {
		// Load view and sort modes from settings
		viewMode = SharedPreferenceHelper.getFishViewMode(getActivity(), FishViewMode.ALL);
		sortMode = SharedPreferenceHelper.getFishSortMode(getActivity(), FishSortMode.ALPHABETICAL);

		// Menu modes
		dropdownMenu.addMenu(viewMode, FishViewMode.values());
		dropdownMenu.addMenu(sortMode, FishSortMode.values());
	}

	@Override
	public void onDropDownItemSelected(DropdownMenu.DropDownItem dropDownItem) {
		// Items of another type change neither mode, but the list is still reset and reloaded.
		if (dropDownItem instanceof FishViewMode) {
			viewMode = (FishViewMode) dropDownItem;
		} else if (dropDownItem instanceof FishSortMode) {
			sortMode = (FishSortMode) dropDownItem;
		}

		// Reset the initial state
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		// Clearing fishPage makes search skip filtering and onPause ask for a reload until the new
		// page arrives.
		fishPage = null;
		adapter.clear();

		// Reload data
		loadItems();
	}
}
