/*
 * Shows a list of spots and, when a fish is passed as an argument, loads that fish's spots from
 * the server page by page. Each page is fetched with a Volley request that reports back to this
 * fragment. A successful response is appended to the items already held and passed to the base
 * class's setItems, and onNewItemsCallback refills the adapter. Scrolling to the last row asks for
 * the next page, while nextPage and pageLoading keep a second request from starting while one is
 * in flight. Pausing cancels queued requests, and resuming asks for page 1 again if no items have
 * arrived yet.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.SpotsListAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.SpotsPage;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List of spots with a follow box per row. With a "fish" argument it pages through that fish's
 * spots itself; without one it shows the items it is given.
 */
public class SpotsListFragment extends BaseViewFragment<Spot> implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, Response.Listener<SpotsPage>, Response.ErrorListener {

    /**
     * Bundle key for a Parcelable Fish, read in onCreate; if it is present, the fragment fetches
     * its own pages, and if it is absent, every paging branch is skipped.
     */
    public static final String ARG_FISH = "fish";

    private Fish fish;
    private SpotsListAdapter adapter;

    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Page to request once the list is scrolled to its end, or -1 when there is none; it also
     * starts at -1, so onScroll requests nothing until page 1 has answered.
     */
    private int nextPage = -1;
    /**
     * True from loadPage until its response, its error or onPause; onResume and onScroll check it
     * so that at most one page request is outstanding.
     */
    private boolean pageLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onItemClick casts the activity to this listener, so a host without it fails at attach
        // time rather than on the first click.
        if (!(activity instanceof OnSpotSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Stays null when the argument is missing, and then items come only through the base
            // class.
            fish = getArguments().getParcelable(ARG_FISH);
        }
        // Created here rather than in onCreateView, so the same adapter, with its rows, is
        // reattached when the view is rebuilt.
        adapter = new SpotsListAdapter(getActivity());
        adapter.setOnImageSelectedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spots_list, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        // The list shows R.id.spots_empty while the adapter has no rows; emptyText is the text
        // that the loading, error and no-items states rewrite.
        listView.setEmptyView(view.findViewById(R.id.spots_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // onScroll drives the loading of further pages.
        listView.setOnScrollListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EntityCacheSession.invalidateSpots(adapter);

        // A first page cancelled by a pause is asked for again.
        if (fish != null && !isInitialized() && !pageLoading) {
            loadPage(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fish != null) {
            // The queue is the single app-wide one from VolleyHelper, so this cancels every
            // request tagged with the BaseRequest class, from any screen. A cancelled request
            // delivers neither callback, so pageLoading is cleared here to let onResume or
            // onScroll ask again.
            VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
            pageLoading = false;
        }
    }

    private void loadPage(int page) {
        // Set before the request is queued so that scroll events arriving meanwhile do not request
        // the same page twice.
        pageLoading = true;
        String url = ApiHelper.getFishSpotsUrl(fish, page);
        BaseJsonRequest<SpotsPage> request = new BaseJsonRequest<SpotsPage>(getActivity(), SpotsPage.class, url,
                this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    @Override
    public void onResponse(SpotsPage response) {
        pageLoading = false;
        // Builds a new list instead of adding to the one from getItems, so that list is never
        // changed in place. For example, 20 shown rows plus a 20-spot page gives 40 items to
        // setItems.
        List<Spot> spots = getItems() == null ? new ArrayList<Spot>() : new ArrayList<Spot>(getItems());
        spots.addAll(response.getItems());
        // onScroll requests this page next; -1 ends the paging.
        nextPage = response.getNextPageNumber();
        setItems(spots);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pageLoading = false;
        onLoadingError("Error: " + error.getMessage());
    }

    /**
     * Items may arrive before the views exist; onActivityCreated delivers them again then.
     */
    @Override
    protected void onNewItemsCallback(List<Spot> items) {
        // listView is null until onCreateView has run, and in that case nothing is updated.
        if (listView != null) {
            // Auto-notify is off so that clear and addAll do not each refresh the list; the single
            // notifyDataSetChanged below does it once.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
            // Written only after data arrived, so a result with no spots shows the no-items text
            // instead of the loading text.
            emptyText.setText(R.string.no_items);
        }
    }

    @Override
    protected void onItemsLoading() {
        if (listView != null) {
            adapter.clear();
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.loading);
        }
    }

    @Override
    public void onLoadingError(String errorMsg) {
        if (listView != null) {
            progressBar.setVisibility(View.GONE);
            emptyText.setText(errorMsg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnSpotSelectedListener) getActivity()).onSpotSelected(adapter.getItem(position));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible. For example, with 20 rows, first visible 14 and 6
        // visible, 14 + 6 >= 20 loads nextPage. The totalItemCount > 0 test keeps an empty list
        // from triggering, and nextPage != -1 stops after the last page.
        if (fish != null && nextPage != -1 && !pageLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage(nextPage);
        }
    }
}
