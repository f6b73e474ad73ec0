/*
 * Hosts the challenge screens by swapping either a round fragment or a summary fragment into the
 * content container, depending on which response arrives. onCreate requests the current round
 * page. An action bar spinner lists the rounds from the last round page plus a final summary item,
 * and a user-driven selection shows the progress bar and requests either that round or the
 * summary. Both request types use this fragment as listener, so onResponse dispatches on the
 * response class, and onErrorResponse replaces the content with an error text. onResponse fills
 * the spinner adapter that setupActionBar creates in onActivityCreated.
 */
package com.zalvitro.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.ChallengeRoundsSpinnerAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.ChallengeSummary;
import com.zalvitro.entity.ChallengesPage;
import com.zalvitro.entity.Round;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.volley.VolleyHelper;

/**
 * Implements the raw Response.Listener so one callback can take both ChallengesPage and
 * ChallengeSummary responses.
 */
public class ChallengesHostFragment extends Fragment implements Response.ErrorListener, Response.Listener {

    private ProgressBar progressBar;
    private TextView errorText;
    private View pageContent;
    private Spinner spinner;

    private ChallengeRoundsSpinnerAdapter spinnerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The first request carries no round id and goes to the fixed round endpoint. The page
            // it returns names the round to show.
            String url = com.zalvitro.api.ApiUrls.CHALLENGE_ROUND;
            BaseJsonRequest<ChallengesPage> jsonRequest = new BaseJsonRequest<ChallengesPage>(getActivity(), ChallengesPage.class,
                    url, this, this);
            VolleyHelper.getQueue(getActivity()).add(jsonRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar(getActivity().getActionBar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_host, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.challenge_progress);
        errorText = (TextView) view.findViewById(R.id.challenge_error_text);
        pageContent = view.findViewById(R.id.challenge_content);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged with BaseRequest.class, which covers both round and
        // summary requests.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    private void setupActionBar(ActionBar actionBar) {
        // With the title hidden and the custom view enabled, the inflated spinner layout takes the
        // place of the standard action bar title.
        setHasOptionsMenu(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.actionbar_spinner, null);
        final TextView title = (TextView) view.findViewById(R.id.title);
        // The custom title copies the action bar's current title and toggles the main activity's
        // drawer when tapped.
        title.setText(actionBar.getTitle());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).toggleDrawer();
            }
        });
        spinner = (Spinner) view.findViewById(R.id.spin);
        spinnerAdapter = new ChallengeRoundsSpinnerAdapter(getActivity());
        spinner.setAdapter(spinnerAdapter);

        // One listener object receives both touch and selection events, so the flag set on touch
        // is seen by its own selection handler.
        SpinnerInteractionListener spinnerListener = new SpinnerInteractionListener();
        spinner.setOnTouchListener(spinnerListener);
        spinner.setOnItemSelectedListener(spinnerListener);
        actionBar.setCustomView(view);
    }

    @Override
    public void onResponse(Object response) {
        if (response instanceof ChallengesPage) {
            ChallengesPage challengesPage = (ChallengesPage) response;
            FragmentManager fm = getFragmentManager();
            // The page's current round goes into the content container. The spinner is then
            // rebuilt from every round in the page, with the summary item last.
            fm.beginTransaction().replace(R.id.challenge_content, ChallengeFragment.newInstance(challengesPage.getRound()),
                    null).commit();
            spinnerAdapter.clear();
            for (Round round : challengesPage.getRounds()) {
                spinnerAdapter.put(round.getId(),
                        getString(R.string.round_number_pattern, round.getNumber()));
            }
            spinnerAdapter.put(ChallengeRoundsSpinnerAdapter.SUMMARY_ITEM_ID, getString(R.string.challenge_summary_title));
            spinnerAdapter.notifyDataSetChanged();
            // Selects the current round's position without animation. No touch precedes this
            // selection, so the listener's flag stops it from sending another request.
            spinner.setSelection(spinnerAdapter.getItemPosition(challengesPage.getRound().getId()), false);
            spinner.invalidate();
        } else if (response instanceof ChallengeSummary) {
            ChallengeSummary challengeSummary = (ChallengeSummary) response;
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(R.id.challenge_content, ChallengeSummaryFragment.newInstance(challengeSummary),
                    null).commit();
        }
        // Any response, whatever its type, ends with the content shown and the progress bar and
        // error text hidden.
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        pageContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        errorText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        pageContent.setVisibility(View.GONE);
    }

    private class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set on each touch of the spinner and cleared after a handled selection. Only selections
         * that follow a touch send a request; adapter-driven selections and setSelection calls do
         * not.
         */
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userSelect) {
                pageContent.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The summary item is recognised by its id. Any other id is treated as a round id
                // and used in the round URL.
                if (id == ChallengeRoundsSpinnerAdapter.SUMMARY_ITEM_ID) {
                    String url = com.zalvitro.api.ApiUrls.CHALLENGE_SUMMARY;
                    BaseJsonRequest<ChallengeSummary> jsonRequest = new BaseJsonRequest<ChallengeSummary>(getActivity(), ChallengeSummary.class,
                            url, ChallengesHostFragment.this, ChallengesHostFragment.this);
                    VolleyHelper.getQueue(getActivity()).add(jsonRequest);
                } else {
                    String url = ApiHelper.getChallengeRoundUrl(id);
                    BaseJsonRequest<ChallengesPage> jsonRequest = new BaseJsonRequest<ChallengesPage>(getActivity(), ChallengesPage.class,
                            url, ChallengesHostFragment.this, ChallengesHostFragment.this);
                    VolleyHelper.getQueue(getActivity()).add(jsonRequest);
                }
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
