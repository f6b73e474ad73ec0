/*
 * Lists tournaments in a ListFragment. onCreate installs the adapter and at once queues a Volley
 * request for the tournaments URL, with this fragment as success and error listener. A response
 * appends its tournaments to the adapter and swaps the spinner for the empty-state text, which the
 * list shows only while it has no rows. Item clicks are handled by the adapter, which is also the
 * list's item click listener.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.TournamentsAdapter;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.TournamentsPage;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;

public class TournamentsPageFragment extends ListFragment implements Response.ErrorListener,
        Response.Listener<TournamentsPage> {

    private TournamentsAdapter mAdapter;
    private TournamentsPage tournamentsPage;

    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Replaced by the list from each successful response.
     */
    private ArrayList<Tournament> tournamentItems = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAdapter = new TournamentsAdapter(getActivity());
        setListAdapter(mAdapter);
        // The request is queued before the view exists, so both callbacks depend on onCreateView
        // having bound progressBar and emptyText by the time a reply arrives.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tournaments_page, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.tournament_empty_progress);
        emptyText = (TextView) view.findViewById(R.id.tournament_empty_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The adapter receives item clicks directly.
        getListView().setOnItemClickListener(mAdapter);
    }

    /**
     * Both callbacks call this first so the list has an adapter before it is refreshed.
     */
    private void checkAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ListView shows this container only while the adapter is empty, so the spinner and
        // text inside it act as loading and empty states.
        getListView().setEmptyView(view.findViewById(R.id.tournament_empty_container));
        getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return in case shown item state changed while paused.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        checkAdapter();
        // The error message replaces the spinner inside the empty container.
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(final TournamentsPage tournamentspage) {
        checkAdapter();

        tournamentsPage = tournamentspage;
        tournamentItems = tournamentsPage.getTournamentsList();
        // Appends without clearing, so each response adds to whatever the adapter already holds.
        mAdapter.addAll(tournamentItems);
        mAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // This text becomes visible to the user only if the response left the list empty.
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.tournament_no_items);
    }

    private void loadItems() {
        final String url = com.zalvitro.api.ApiUrls.TOURNAMENTS;
        final BaseJsonRequest<TournamentsPage> request = new BaseJsonRequest<>(
                getActivity(), TournamentsPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }


}
