/*
 * Lists a tournament's leaderboard entries for one user. onAttach takes the tournament and user id
 * from the arguments or, when there are none, from the activity's intent, and onCreateView
 * inflates the layout and sends the Volley request. onResponse hands the entries to a new
 * CatchesListFragment, which replaces the activity's content. Errors hide the progress view and
 * show the message as a toast, and onPause cancels pending requests.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.R;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.TournamentEntriesPage;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.volley.VolleyHelper;

public class TournamentEntriesFragment extends Fragment implements Response.Listener<TournamentEntriesPage>, Response.ErrorListener, OnImageSelectedListener, View.OnClickListener {

    public static final String ARG_TOURNAMENT = "tournament";
    public static final String ARG_USERID = "user_id";

    private Tournament tournament;
    private int userId;
    private GridView gridView;
    private BaseViewFragment<FishCatch> fragment;
    private TournamentEntriesPage entriesPage;
    private View progressBar;

    public static TournamentEntriesFragment newInstance(Tournament tournament, int userId) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TOURNAMENT, tournament);
        args.putInt(ARG_USERID, userId);
        TournamentEntriesFragment fragment = new TournamentEntriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These defaults, an empty Tournament and user id 0, stay in place when neither the arguments
     * nor the intent supply values.
     */
    public TournamentEntriesFragment() {
        this.tournament = new Tournament();
        this.userId = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        // Arguments win over the intent, which is read only when there are no arguments and it
        // carries a tournament.
        if (bundle != null) {
            this.tournament = bundle.getParcelable(TournamentEntriesFragment.ARG_TOURNAMENT);
            this.userId = bundle.getInt(ARG_USERID);
        } else {
            if (getActivity().getIntent().getParcelableExtra("tournament") != null) {
                this.tournament = getActivity().getIntent().getParcelableExtra("tournament");
                this.userId = getActivity().getIntent().getIntExtra("user_id", 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged with BaseRequest.class; the leaderboard request is made
        // in onCreateView, so a cancelled one is sent again only when the view is rebuilt.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tournament_entries, container, false);
        gridView = (GridView) v.findViewById(R.id.tournament_entries_grid);

        // Starts as an empty page, so showCatchesFragment has a page to read before any response
        // arrives.
        entriesPage = new TournamentEntriesPage();
        progressBar = v.findViewById(android.R.id.progress);

        String url = ApiHelper.getTournamentLeaderboardEntriesUrl(tournament.getId(), userId);
        BaseJsonRequest<TournamentEntriesPage> req = new BaseJsonRequest<>(getActivity(), TournamentEntriesPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(req);

        return v;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(TournamentEntriesPage response) {
        entriesPage = response;
        showCatchesFragment(new CatchesListFragment());
    }

    private void showCatchesFragment(BaseViewFragment<FishCatch> fr) {
        fragment = fr;

        // The page is the one set in onResponse just before this call; its entry list becomes the
        // list fragment's items.
        if (entriesPage != null) {
            fragment.setItems(entriesPage.getTournamentEntryList());
        }
        progressBar.setVisibility(View.INVISIBLE);
        // Image taps in the list come here, to open the picture with its Report button.
        fragment.setTargetFragment(this, 0);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces the activity's whole content container rather than a view inside this fragment,
        // so the list takes over the screen.
        transaction.replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onImageSelected(String url) {
        ImageViewActivity.launchActivityWithReport(getActivity(), url);
    }

    @Override
    public void onClick(View v) {

    }
}
