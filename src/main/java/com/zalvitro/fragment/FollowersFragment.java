/*
 * Shows a list of people tied to a fish, a user or a spot, loaded from the API in the order picked
 * in a dropdown sort menu. Arguments from newInstance are read in onCreate. The host calls
 * initDropdownMenu to restore the stored sort, then onActivityCreated runs onDropDownItemSelected,
 * which cancels pending requests, clears the list and queues a new request with this fragment as
 * both listeners. Responses fill the PeopleAdapter, which becomes the list adapter only once a
 * page arrives. Row taps and image taps go to the host activity, which onAttach checks for both
 * listener interfaces.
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
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.DropdownMenu;

public class FollowersFragment extends ListFragment
        implements Response.Listener<PeoplePage>, Response.ErrorListener, DropdownMenuFragment {

    /**
     * The key strings match the ones FollowersSearchFragment reads, which lets
     * onOptionsItemSelected forward the same arguments to it.
     */
    public static final String ARG_USER = "user";
    public static final String ARG_FISH = "fish";
    public static final String ARG_SPOT = "spot";
    public static final String ARG_SHOW_FOLLOWERS = "followers";

    private TextView emptyText;
    private ProgressBar progressBar;
    private PeopleAdapter adapter;

    /**
     * Sort orders offered in the dropdown; each carries a numeric id from 1 to 4, an icon resource
     * and a title string resource, exposed to DropdownMenu through the DropDownItem getters.
     */
    public enum FollowersSort implements DropdownMenu.DropDownItem {

        ALPHABETICAL(1, R.drawable.ic_a_z, R.string.followers_sort_alphabetical),
        POPULAR(2, R.drawable.ic_favorite_item, R.string.followers_sort_popular),
        MOST_CATCHES(3, R.drawable.ic_action_hook, R.string.followers_sort_most_catches),
        TOTAL_WEIGHT(4, R.drawable.ic_sort_mode_heaviest, R.string.followers_sort_total_weight);

        private int id;
        private int icon;
        private int title;

        FollowersSort(int id, int icon, int title) {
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
     * Current sort; null until initDropdownMenu loads the saved mode, and passed into every URL
     * built in onDropDownItemSelected.
     */
    private FollowersSort sort;
    private User user;
    private Fish fish;
    private Spot spot;
    /**
     * Flag forwarded unchanged to every URL builder and to the search screen's arguments.
     */
    private boolean showFollowers;

    /**
     * Any of the three targets may be null; onDropDownItemSelected uses fish first, then user,
     * then spot.
     */
    public static FollowersFragment newInstance(User user, Fish fish, Spot spot, boolean showFollowers) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        args.putParcelable(ARG_FISH, fish);
        args.putParcelable(ARG_SPOT, spot);
        args.putBoolean(ARG_SHOW_FOLLOWERS, showFollowers);

        FollowersFragment fragment = new FollowersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checked at attach time because onCreate, onListItemClick and the adapter cast the activity
     * to these two interfaces.
     */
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        user = args.getParcelable(ARG_USER);
        fish = args.getParcelable(ARG_FISH);
        spot = args.getParcelable(ARG_SPOT);
        showFollowers = args.getBoolean(ARG_SHOW_FOLLOWERS);

        // Built empty here but not set on the list yet; checkAdapter attaches it later.
        adapter = new PeopleAdapter(getActivity(), null);
        adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows on return to the screen without reloading data.
        adapter.notifyDataSetChanged();
    }

    /**
     * Attaches the adapter lazily on a successful response; until then the list has no adapter and
     * shows its empty view.
     */
    private void checkAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, container, false);
        // Both views are toggled by the request callbacks and by onDropDownItemSelected.
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        User user = adapter.getItem(position);
        ((OnProfileSelectedListener) getActivity()).onProfileSelected(user);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.divider));
        // Whenever the list has no adapter or no rows, this container takes its place.
        getListView().setEmptyView(view.findViewById(R.id.people_empty_container));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Issues the first load once the activity exists, reusing the sort set by
        // initDropdownMenu.
        onDropDownItemSelected(sort);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.followers_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search screen with the same user, fish, spot and flag this list was built
        // from.
        if (item.getItemId() == R.id.action_followers_search) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_USER, user);
            args.putParcelable(ARG_FISH, fish);
            args.putParcelable(ARG_SPOT, spot);
            args.putBoolean(ARG_SHOW_FOLLOWERS, showFollowers);

            Intent searchIntent = SearchActivity.getLaunchIntent(getActivity(),
                    FollowersSearchFragment.class, args, R.string.people_search);
            startActivity(searchIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley message is shown as is, after a fixed English prefix.
        emptyText.setText("Error: " + error.getMessage());

        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(PeoplePage response) {
        // Attached before anything is shown, so the list switches from the empty view to rows once
        // addPage adds them.
        checkAdapter();
        // An empty page swaps the spinner for the no-items text; a non-empty page is appended, so
        // pages build up until the next adapter.clear.
        if (response.getUsers().size() == 0) {
            emptyText.setText(R.string.no_items);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            adapter.addPage(response);
        }
    }

    @Override
    public void initDropdownMenu(Context context, DropdownMenu menu) {
        // Loads the saved sort mode, falling back to ALPHABETICAL, and registers all four options
        // with it preselected.
        sort = SharedPreferenceHelper.getFollowersSortMode(context, FollowersSort.ALPHABETICAL);
        menu.addMenu(sort, FollowersSort.values());
    }

    @Override
    public void onDropDownItemSelected(DropdownMenu.DropDownItem dropDownItem) {
        // Items of another type keep the current sort but still trigger the reload below.
        if (dropDownItem instanceof FollowersSort) {
            sort = (FollowersSort) dropDownItem;
        }

        // Cancels queued requests tagged BaseRequest.class, so that no request carrying that tag
        // can deliver a page from the old sort after the clear below.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);

        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        adapter.clear();

        String url;
        // Fish wins over user, and spot is used only when both are null.
        if (fish != null) {
            url = ApiHelper.getFishFollowersUrl(fish, sort, showFollowers);
        } else if (user != null) {
            url = ApiHelper.getUserFollowersUrl(user, sort, showFollowers);
        } else {
            url = ApiHelper.getSpotFollowersUrl(spot, sort, showFollowers);
        }
        BaseJsonRequest<PeoplePage> request = new BaseJsonRequest<PeoplePage>(getActivity(),
                PeoplePage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
        // Saved after each selection so the next initDropdownMenu restores this sort.
        SharedPreferenceHelper.saveFollowersSortMode(getActivity(), sort);
    }
}
