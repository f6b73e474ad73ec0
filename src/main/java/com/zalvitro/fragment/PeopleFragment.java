/*
 * Shows a paged list of users for the User passed in the arguments, filtered by a PeopleType and
 * ordered by a PeopleSort chosen from a dropdown menu. initDropdownMenu reads both modes from
 * shared preferences; each selection through onDropDownItemSelected cancels pending requests,
 * clears the list, loads page 1 and saves the modes back. Responses append pages to PeopleAdapter,
 * which asks for more through onNextPage, and pageLoading keeps loadPage from starting a second
 * request while one is pending. Row and image taps are passed on to the host activity.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.DropdownMenu;

public class PeopleFragment extends ListFragment implements
        Response.Listener<PeoplePage>,
        Response.ErrorListener,
        OnImageSelectedListener,
        PagedAdapter.OnNextPageListener, DropdownMenuFragment {

    /**
     * Argument key for the User whose people are listed; onCreate reads the arguments without a
     * null check, so they must be set, as newInstance does.
     */
    public static final String ARG_USER = "user";

    private PeopleAdapter adapter;
    /**
     * True while a loadPage request is pending; a response, an error or a dropdown change clears
     * it.
     */
    private boolean pageLoading;

    private User user;

    /**
     * Current filter and order, sent with every page request; null until initDropdownMenu or a
     * selection sets them.
     */
    private PeopleType type;
    private PeopleSort sort;

    /**
     * Views from the custom layout, toggled by hand: the bar while loading, the text for errors
     * and empty results.
     */
    private ProgressBar progressBar;
    private TextView emptyText;

    public PeopleFragment() {
    }

    /**
     * Checks up front for the two listener roles the host activity is later cast to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " +
                    OnProfileSelectedListener.class.getSimpleName());
        } else if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " +
                    OnImageSelectedListener.class.getSimpleName());
        }
    }

    /**
     * Builds the fragment with the user in its arguments, which onCreate requires.
     */
    public static PeopleFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        PeopleFragment fragment = new PeopleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is created here but attached only on the first response, through checkAdapter;
     * image taps route through this fragment to the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = getArguments().getParcelable(ARG_USER);

        adapter = new PeopleAdapter(getActivity(), this);
        adapter.setOnImageSelectedListener(this);
    }

    private void checkAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
    }

    /**
     * The custom layout must hold android.R.id.progress and android.R.id.empty, used later without
     * null checks, and, as ListFragment requires, a list with android.R.id.list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, container, false);

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.peoples_menu, menu);
    }

    /**
     * Opens people search; the default result is returned for every item, the search item
     * included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_people_search) {
            Intent searchIntent = SearchActivity.getLaunchIntent(getActivity(),
                    PeopleSearchFragment.class, null, R.string.people_search);
            startActivity(searchIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // This list has no header rows, so the position indexes the adapter directly. The loading
        // row opens nothing.
        if (adapter.getItemViewType(position) == PeopleAdapter.TYPE_ITEM) {
            User user = adapter.getItem(position);
            ((OnProfileSelectedListener) getActivity()).
                    onProfileSelected(user);
        }
    }

    /**
     * The layout's empty container shows while the adapter has no rows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(getResources().getDrawable(R.drawable.divider));
        getListView().setEmptyView(view.findViewById(R.id.people_empty_container));
    }

    /**
     * Applies the type, then the sort, each through the full selection path; the second call
     * cancels the first one's request and resets pageLoading, so only its own page 1 request
     * remains.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onDropDownItemSelected(type);
        onDropDownItemSelected(sort);
    }

    /**
     * Shows the error text in place of the spinner; rows already loaded stay.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pageLoading = false;
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * An empty page, first or later, shows the no-items text and is not added to the adapter.
     */
    @Override
    public void onResponse(PeoplePage response) {
        pageLoading = false;
        checkAdapter();
        if (response.getUsers().size() == 0) {
            emptyText.setText(R.string.no_items);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            adapter.addPage(response);
        }
    }

    /**
     * Forwards image taps from the adapter to the host activity, cast as checked in onAttach.
     */
    @Override
    public void onImageSelected(String url) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(url);
    }

    @Override
    public void onNextPage(int nextPageNumber) {
        loadPage(nextPageNumber);
    }

    /**
     * Requests one page for the current user, sort and type; a call while another is pending is
     * dropped.
     */
    private void loadPage(int pageNumber) {
        if (!pageLoading) {
            pageLoading = true;
            String url = ApiHelper.getPeoplesUrl(user, pageNumber, sort, type);
            BaseJsonRequest<PeoplePage> request = new BaseJsonRequest<PeoplePage>(getActivity(),
                    PeoplePage.class, url, this, this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    /**
     * Reads the saved modes, defaulting to SUGGESTED and ALPHABETICAL, and adds one menu for each
     * enum with the saved value and all its values.
     */
    @Override
    public void initDropdownMenu(Context context, DropdownMenu menu) {
        type = SharedPreferenceHelper.getPeopleTypeMode(context, PeopleType.SUGGESTED);
        sort = SharedPreferenceHelper.getPeopleSortMode(context, PeopleSort.ALPHABETICAL);

        menu.addMenu(type, PeopleType.values());
        menu.addMenu(sort, PeopleSort.values());
    }

    /**
     * Stores the chosen type or sort by its enum class; any other item leaves both unchanged but
     * still reloads.
     */
    @Override
    public void onDropDownItemSelected(DropdownMenu.DropDownItem dropDownItem) {
        if (dropDownItem instanceof PeopleType) {
            type = (PeopleType) dropDownItem;
        } else if (dropDownItem instanceof PeopleSort) {
            sort = (PeopleSort) dropDownItem;
        }

        // The queue is cancelled before the adapter is cleared, so no older response lands in the
        // emptied list.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        adapter.clear();
        if (pageLoading) {
            VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
            pageLoading = false;
        }

        loadPage(1);
        // Both modes are saved together after each change.
        SharedPreferenceHelper.savePeopleModes(getActivity(), type, sort);
    }

    /**
     * Filter choices; id is returned by getId, and icon and title are resource ids for the menu.
     */
    public enum PeopleType implements DropdownMenu.DropDownItem {
        FOLLOWING(1, R.drawable.ic_favorite_item, R.string.people_type_following),
        FOLLOWERS(2, R.drawable.ic_favorite_item, R.string.people_type_followers),
        SUGGESTED(3, R.drawable.ic_suggested, R.string.people_type_suggested);

        private int id;
        private int icon;
        private int title;

        PeopleType(int id, int icon, int title) {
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
     * Order choices, built the same way as PeopleType.
     */
    public enum PeopleSort implements DropdownMenu.DropDownItem {
        ALPHABETICAL(1, R.drawable.ic_a_z, R.string.people_sort_alphabetical),
        POPULAR(2, R.drawable.ic_favorite_item, R.string.people_sort_popular);

        private int id;
        private int icon;
        private int title;

        PeopleSort(int id, int icon, int title) {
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
}
