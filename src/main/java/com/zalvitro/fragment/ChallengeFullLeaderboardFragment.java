/*
 * Shows the full leaderboard of one round as a paged list under a title header. The round comes
 * from the arguments set by newInstance, and the host activity must implement the profile and
 * image listeners, which onAttach checks. Once the view is set up, page 1 is requested through
 * Volley, and the adapter asks for later pages through onNextPage. The pageLoading flag lets only
 * one request run at a time. Each response page is appended to the adapter, while an empty page or
 * an error hides the progress bar and shows the empty text.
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
import com.zalvitro.adapter.ChallengeLadderAdapter;
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.ChallengeLeaderboardPage;
import com.zalvitro.entity.Round;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

public class ChallengeFullLeaderboardFragment extends ListFragment implements Response.Listener<ChallengeLeaderboardPage>,
        Response.ErrorListener, OnImageSelectedListener, PagedAdapter.OnNextPageListener {

    private static final String ROUND_KEY = "round";

    public static ChallengeFullLeaderboardFragment newInstance(Round round) {
        final Bundle args = new Bundle();

        args.putParcelable(ROUND_KEY, round);

        final ChallengeFullLeaderboardFragment fragment = new ChallengeFullLeaderboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private Round round;

    private ChallengeLadderAdapter adapter;

    private ProgressBar progressBar;
    private TextView emptyText;
    private boolean pageLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws IllegalArgumentException at attach time, naming the missing interface, so the
        // later casts of the activity to these interfaces cannot fail.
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

        // The round is read in onCreate so it is ready before onViewCreated uses it for the header
        // and the adapter.
        round = getArguments().getParcelable(ROUND_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_full_leaderboard, container, false);

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty container is shown while the list has no adapter rows.
        getListView().setEmptyView(view.findViewById(R.id.empty_container));

        // The divider is inset by the small padding on the left and right, so it does not span the
        // full row width.
        int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        InsetDrawable dr = new InsetDrawable(getResources().getDrawable(R.drawable.divider), pad, 0,
                pad, 0);
        getListView().setDivider(dr);
        getListView().setFooterDividersEnabled(false);
        // The list is given as parent only for layout params; the view is not attached here,
        // because addHeaderView adds it. It is made non-clickable.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.
                        challenge_leaderboard_list_full_header, getListView(), false);
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(getString(R.string.leaderbord_title_pattern, round.getNumber()));
        header.setClickable(false);
        // The header is added before setListAdapter because older platform versions require
        // addHeaderView to come before the adapter is set.
        getListView().addHeaderView(header);
        // The adapter gets this fragment as its next-page listener and as its image listener.
        adapter = new ChallengeLadderAdapter(getActivity(), this, round);
        adapter.setBordered(true);
        adapter.setWithHeader(true);
        adapter.setOnImageSelectedListener(this);

        setListAdapter(adapter);

        // Page numbers start at 1.
        loadPage(1);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Row clicks go to the adapter with the clicked view. The position includes the header
        // offset, so a tap on the header (no row of the adapter) opens nothing.
        if (position >= l.getHeaderViewsCount()) adapter.onClick(v);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the flag on error as well as on success lets a later page request go out.
        pageLoading = false;
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(ChallengeLeaderboardPage response) {
        pageLoading = false;

        // An empty page hides the progress bar and shows the empty text; any other page is
        // appended through addPage.
        if (response.getItems().size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            adapter.addPage(response);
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

    private void loadPage(int pageNumber) {
        // While a request is in flight, further calls are dropped, so a page asked for twice in a
        // row is requested only once.
        if (!pageLoading) {
            pageLoading = true;

            String url = "";
            if (round != null) {
                // The URL is built from the round id and the requested page number.
                url = ApiHelper.getChallengeLeaderboardUrl(round.getId(), pageNumber);
            }

            // This fragment is both the response listener and the error listener, so every request
            // ends in onResponse or onErrorResponse, and either one clears pageLoading.
            BaseJsonRequest<ChallengeLeaderboardPage> request = new BaseJsonRequest<>(getActivity(),
                    ChallengeLeaderboardPage.class, url, this, this);

            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }
}
