/*
 * Shows a tournament's leaderboard as a paged list loaded from the server. onCreate reads the
 * tournament from the arguments, builds a TournamentLadderAdapter and requests page 1. After that,
 * the adapter asks for more pages through onNextPage, and each response is appended with addPage.
 * The pageLoading flag keeps at most one request in flight and is cleared in both response
 * callbacks. Image taps are forwarded to the host activity, which onAttach requires to implement
 * both listener interfaces.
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
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.adapter.TournamentLadderAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.TournamentsLeaderboardPage;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

public class TournamentFullLeaderboardFragment extends ListFragment implements
        Response.Listener<TournamentsLeaderboardPage>, Response.ErrorListener, OnImageSelectedListener,
        PagedAdapter.OnNextPageListener {

    private Tournament tournament;
    private TournamentLadderAdapter adapter;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * True from the moment a request is queued until either callback runs. While it is set,
     * loadPage drops further calls rather than queueing them.
     */
    private boolean pageLoading;

    public TournamentFullLeaderboardFragment() {
    }

    /**
     * Fails at attach time with IllegalArgumentException, which lets onImageSelected cast
     * getActivity without a check.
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

    /**
     * Stores the tournament under "tournament", the key that onCreate reads back.
     */
    public static TournamentFullLeaderboardFragment newInstance(Tournament tournament) {
        Bundle args = new Bundle();
        args.putParcelable("tournament", tournament);
        TournamentFullLeaderboardFragment f = new TournamentFullLeaderboardFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments that contain a tournament, since its getType is called on the next
        // line.
        this.tournament = getArguments().getParcelable("tournament");
        this.adapter = new TournamentLadderAdapter(getActivity(), tournament.getType(), this, tournament);
        adapter.setBordered(true);
        adapter.setOnImageSelectedListener(this);
        setListAdapter(adapter);
        loadPage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_tournament_full_leaderboard, container, false);
        progressBar = (ProgressBar) rootView.findViewById(android.R.id.progress);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view is the container holding the progress bar and the empty text, so the
        // ListView shows it only while the adapter has no rows.
        getListView().setEmptyView(view.findViewById(R.id.empty_container));
        int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        // The divider is inset by padding_small on the left and right only.
        InsetDrawable dr = new InsetDrawable(getResources().getDrawable(R.drawable.divider), pad, 0, pad, 0);
        getListView().setDivider(dr);
        getListView().setFooterDividersEnabled(false);
        getListView().setHeaderDividersEnabled(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Row clicks are delegated to the adapter together with the row view.
        adapter.onClick(v);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pageLoading = false;
        // Shows Volley's error message in place of the empty text and hides the progress bar.
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(TournamentsLeaderboardPage page) {
        pageLoading = false;
        // An empty page is not appended and only switches the empty container from progress to
        // text. That text is visible only while the list itself has no rows.
        if (page.getItems().size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            // The progress bar is not hidden here; it sits in the empty container, which the list
            // hides once rows exist.
            adapter.addPage(page);
        }
    }

    @Override
    public void onImageSelected(String url) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(url);
    }

    @Override
    public void onNextPage(int nextPageNumber) {
        loadPage(nextPageNumber);
    }


    /**
     * The URL is built from the tournament id and page number; for example, onNextPage(3) requests
     * page 3 of that tournament's leaderboard.
     */
    private void loadPage(int pageNumber) {
        if (!pageLoading) {
            pageLoading = true;
            String url = "";
            if (null != tournament) {
                url = ApiHelper.getTournamentLeaderboardUrl(tournament.getId(), pageNumber);
            }

            BaseJsonRequest<TournamentsLeaderboardPage> request = new BaseJsonRequest<TournamentsLeaderboardPage>(
                    getActivity(), TournamentsLeaderboardPage.class, url, this,
                    this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }
}
