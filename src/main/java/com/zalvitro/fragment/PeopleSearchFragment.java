/*
 * Runs a paged people search as the user types and lists the results. Each query change cancels
 * any pending search request and asks for page 1 of a URL built from the current query. Successful
 * pages are appended to the adapter, which calls back through onNextPage for later pages using the
 * same query. Errors and empty pages show a message instead. Tapping a person hands the user to
 * the host activity, which onAttach requires to be an OnProfileSelectedListener.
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
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.PeoplePage;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

public class PeopleSearchFragment extends ListFragment implements SearchView.OnQueryTextListener,
        Response.ErrorListener, Response.Listener<PeoplePage>, PagedAdapter.OnNextPageListener {

    /**
     * Every search request carries this tag, so a new page load, an emptied query and onDestroy
     * can each cancel whatever search is still pending through one cancelAll call.
     */
    private static final String TAG_REQUEST_PEOPLE_SEARCH = "request_people_search";

    private ProgressBar progressBar;
    private TextView emptyText;
    private PeopleAdapter adapter;
    /**
     * Latest search text. loadPage builds every URL from it and updateEmptyText checks it, so it
     * must be set before initSearch runs. It is null until the first query event.
     */
    private String query;

    public PeopleSearchFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked early so the cast in onListItemClick cannot fail later.
        if (!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " +
                    OnProfileSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PeopleAdapter(getActivity(), this);
        setListAdapter(adapter);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.divider));
    }

    @Override
    public void onDestroy() {
        // Cancels pending searches so no response reaches this fragment after it is destroyed.
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_PEOPLE_SEARCH);
        super.onDestroy();
    }

    // ---------- OnQueryTextListener ---------- //
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The first submit always searches, because this.query starts null. onQueryTextChange
        // already stores each edit, so a submit right after typing usually finds the text
        // unchanged and does nothing.
        if (!query.equals(this.query)) {
            this.query = query;
            initSearch();
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText;
        initSearch();

        return true;
    }
    // ---------- /OnQueryTextListener ---------- //

    private void initSearch() {
        // A non-empty query starts over from page 1 and clears the old rows. An empty query only
        // cancels pending requests and clears the list, leaving no progress bar and no empty
        // message.
        if (!TextUtils.isEmpty(query)) {
            loadPage(1);
            adapter.clear();
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_PEOPLE_SEARCH);
            adapter.clear();
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    private void updateEmptyText(CharSequence text) {
        // When the query has been emptied, no message is shown, so a late error or empty page does
        // not put text under a blank search box.
        if (!TextUtils.isEmpty(query)) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(text);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        updateEmptyText(getString(R.string.no_items));
        // Clears every row, including pages that loaded earlier, so a failed next-page request
        // empties the whole list.
        adapter.clear();
    }

    @Override
    public void onResponse(PeoplePage response) {
        progressBar.setVisibility(View.GONE);

        // A page that reports a count of zero is treated as no results. Any other page is
        // appended.
        if (response.getCount() == 0) {
            updateEmptyText(getString(R.string.no_items));
            adapter.clear();
        } else {
            adapter.addPage(response);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The loading row opens nothing.
        if (adapter.getItemViewType(position) == PeopleAdapter.TYPE_ITEM) {
            User user = adapter.getItem(position);
            ((OnProfileSelectedListener) getActivity()).onProfileSelected(user);
        }
    }

    @Override
    public void onNextPage(int nextPageNumber) {
        loadPage(nextPageNumber);
    }

    private void loadPage(int pageNumber) {
        String url = ApiHelper.getPeoplesUrl(pageNumber, query);
        BaseJsonRequest<PeoplePage> request =
                new BaseJsonRequest<>(getActivity(), PeoplePage.class, url, this, this);
        request.setTag(TAG_REQUEST_PEOPLE_SEARCH);

        // Cancelling first keeps at most one search in flight. A new page 1 therefore also drops a
        // next-page request that is still pending for the old query.
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_REQUEST_PEOPLE_SEARCH);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

}
