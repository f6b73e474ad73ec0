/*
 * Searches the followers of a user, fish or spot as text is typed into a SearchView, which uses
 * this fragment as its query listener. Each non-empty query cancels the previous tagged request,
 * queues a new one and clears the list. Results arrive in onResponse and are appended to the
 * PeopleAdapter. An empty query cancels and clears instead. The arguments must hold at least one
 * of the three targets, and the host activity must handle profile taps.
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
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

public class FollowersSearchFragment extends ListFragment
        implements SearchView.OnQueryTextListener, Response.ErrorListener, Response.Listener<PeoplePage> {

    /**
     * Set on every search request, so loadFollowers, initSearch and onDestroy cancel only these
     * requests.
     */
    private static final String TAG_REQUEST_PEOPLE_SEARCH = "request_followers_search";
    public static final String ARG_USER = "user";
    public static final String ARG_FISH = "fish";
    public static final String ARG_SPOT = "spot";
    public static final String ARG_SHOW_FOLLOWERS = "followers";

    /**
     * Last query acted on; null until the first text event, and read by updateEmptyText to decide
     * whether the message may show.
     */
    private String query;
    private TextView emptyText;
    private ProgressBar progressBar;
    private PeopleAdapter adapter;
    private User user;
    private Fish fish;
    private Spot spot;
    private boolean showFollowers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnProfileSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached at once; the list starts with no rows, and onCreateView hides both status views
        // until a query arrives.
        adapter = new PeopleAdapter(getActivity(), null);
        setListAdapter(adapter);

        Bundle args = getArguments();
        user = args.getParcelable(ARG_USER);
        fish = args.getParcelable(ARG_FISH);
        spot = args.getParcelable(ARG_SPOT);
        showFollowers = args.getBoolean(ARG_SHOW_FOLLOWERS);

        // Fails early because loadFollowers falls back to spot.getId() when user and fish are both
        // null.
        if (user == null && fish == null && spot == null) {
            throw new IllegalArgumentException("User Fish or Spot need to be passed as argument");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        emptyText = (TextView) view.findViewById(android.R.id.empty);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        // Drops any pending search so no callback reaches this fragment after it is destroyed.
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_PEOPLE_SEARCH);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.divider));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // onQueryTextChange has normally stored the same text already, so pressing submit after
        // typing sends no second request.
        if (!query.equals(this.query)) {
            this.query = query;
            initSearch();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke replaces the query and starts a new search; the tagged cancel in
        // loadFollowers keeps only the newest request queued.
        query = newText;
        initSearch();
        return true;
    }

    private void initSearch() {
        if (!TextUtils.isEmpty(query)) {
            // The request is queued before the clear, but Volley delivers responses later on the
            // main thread, so the clear and the spinner come before any result is added.
            loadFollowers();
            adapter.clear();

            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            // An empty box cancels the search and resets the screen to a blank list with no
            // spinner or message.
            VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_PEOPLE_SEARCH);
            adapter.clear();
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    private void updateEmptyText(CharSequence text) {
        // Skipped while the query is empty, so a callback that lands after the box was cleared
        // leaves the screen blank.
        if (!TextUtils.isEmpty(query)) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(text);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        updateEmptyText(getString(R.string.no_items));
        adapter.clear();
    }

    @Override
    public void onResponse(PeoplePage response) {
        progressBar.setVisibility(View.GONE);
        // Checks the page's count rather than the size of its user list; zero shows the message
        // and empties the list.
        if (response.getCount() == 0 ) {
            updateEmptyText(getString(R.string.no_items));
            adapter.clear();
        } else {
            // Pages append to what the adapter holds; initSearch clears it for each new query.
            adapter.addPage(response);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        User user = adapter.getItem(position);
        ((OnProfileSelectedListener) getActivity()).onProfileSelected(user);
    }

    private void loadFollowers() {
        String url;
        // User wins here, then fish, then spot; only the id is sent, together with the flag and
        // the query text.
        if (user != null) {
            url = ApiHelper.getUserFollowerSearchUrl(user.getId(), showFollowers, query);
        } else if (fish != null) {
            url = ApiHelper.getFishFollowerSearchUrl(fish.getId(), showFollowers, query);
        } else {
            url = ApiHelper.getSpotFollowerSearchUrl(spot.getId(), showFollowers, query);
        }
        BaseJsonRequest<PeoplePage> request = new BaseJsonRequest<PeoplePage>(getActivity(),
                PeoplePage.class, url, this, this);
        request.setTag(TAG_REQUEST_PEOPLE_SEARCH);
        // Cancelling before adding leaves at most one request with this tag in the queue.
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_PEOPLE_SEARCH);
        VolleyHelper.getQueue(getActivity()).add(request);
    }
}
