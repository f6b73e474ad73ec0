/*
 * Shows a paged leaderboard list for a fish or a spot, loading pages over Volley and appending
 * them to a LadderAdapter. onCreate reads the arguments, builds the adapter and requests page 1.
 * Later pages are requested when the adapter calls onNextPage. Responses and errors come back to
 * this fragment, and the pageLoading flag lets only one request run at a time. Row clicks and
 * image taps are passed on to the host activity, which onAttach requires to implement both
 * listener interfaces.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.LadderAdapter;
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.LadderPage;
import com.zalvitro.entity.Spot;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

public class LeaderbordFragment extends ListFragment implements
        Response.Listener<LadderPage>, Response.ErrorListener, OnImageSelectedListener,
        PagedAdapter.OnNextPageListener {

    public static final String ARG_FISH = "fish";
    public static final String ARG_SORT = "sort";
    public static final String ARG_SPOT = "spot";

    /**
     * loadPage uses fish when it is non-null and reads spot only otherwise.
     */
    private Fish fish;
    private Spot spot;
    private int sort;

    private LadderAdapter adapter;

    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Set before a request is queued and cleared by either response callback; while it is true,
     * loadPage ignores calls, so repeated next-page triggers cannot queue duplicate requests.
     */
    private boolean pageLoading;

    public LeaderbordFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here at attach time keeps the later casts of getActivity() in onListItemClick
        // and onImageSelected from throwing ClassCastException.
        if (!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnProfileSelectedListener.class.getSimpleName());
        }
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());
        }
    }

    /**
     * ARG_SPOT is not put here, so instances made this way read spot as null and always use the
     * fish endpoint.
     */
    public static LeaderbordFragment newInstance(Fish fish, int sort) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FISH, fish);
        args.putInt(ARG_SORT, sort);
        LeaderbordFragment instance = new LeaderbordFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        fish = args.getParcelable(ARG_FISH);
        spot = args.getParcelable(ARG_SPOT);
        // Bundle.getInt returns 0 when the key is absent.
        sort = args.getInt(ARG_SORT);

        // The adapter gets this fragment as its next-page listener, which is how onNextPage is
        // reached.
        adapter = new LadderAdapter(getActivity(), sort, this);
        adapter.setBordered(true);
        adapter.setOnImageSelectedListener(this);
        setListAdapter(adapter);

        loadPage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leaderboard, container,
                false);
        progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        emptyText = (TextView) v.findViewById(android.R.id.empty);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While the adapter has no rows, the list shows empty_container in its place, so the
        // progress and empty-text states are what the user sees before the first page arrives.
        getListView().setEmptyView(view.findViewById(R.id.empty_container));
        // The divider is inset by padding_small on the left and right only, and dividers around
        // headers and footers are switched off.
        int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        InsetDrawable dr = new InsetDrawable(getResources().getDrawable(
                R.drawable.divider), pad, 0, pad, 0);
        getListView().setDivider(dr);
        getListView().setFooterDividersEnabled(false);
        getListView().setHeaderDividersEnabled(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((OnProfileSelectedListener) getActivity()).onProfileSelected(adapter
                .getItem(position).getUser());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pageLoading = false;
        // The error message is written into the empty-state text. That view is only on screen
        // while the list has no rows.
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(LadderPage response) {
        pageLoading = false;
        // An empty page adds nothing and swaps the spinner for the empty text; after earlier pages
        // have loaded, the list itself stays on screen instead.
        if (response.getItems().size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        adapter.addPage(response);
    }

    @Override
    public void onImageSelected(String url) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(url);
    }

    @Override
    public void onNextPage(int nextPageNumber) {
        // May be dropped silently by loadPage if a request is still in flight.
        loadPage(nextPageNumber);
    }

    private void loadPage(int pageNumber) {
        if (pageLoading) {
            return;
        }
        pageLoading = true;
        String url;
        if (fish != null) {
            url = ApiHelper.getFishLeaderboardUrl(fish, sort, pageNumber);
        } else {
            url = ApiHelper.getSpotLeaderboardUrl(spot, sort, pageNumber);
        }

        BaseJsonRequest<LadderPage> request = new BaseJsonRequest<LadderPage>(
                getActivity(), LadderPage.class, url, this, this);
        // This fragment is both listener and error listener, so exactly one of onResponse or
        // onErrorResponse clears pageLoading.
        VolleyHelper.getQueue(getActivity()).add(request);
    }
}
