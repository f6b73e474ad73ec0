/*
 * Tutorial step that lists every fish species alphabetically, with a follow-all control that lives
 * in the host activity's layout. The fish request is queued in onActivityCreated and again in
 * onResume until a successful response sets dataLoaded; each load first cancels requests tagged
 * with BaseRequest.class. Follow-all stays disabled until the list arrives, then sends
 * FollowAllFishRequest under a progress dialog, and on success marks every item followed and
 * reports the step completed. A list error, a row tap and a favourite click also report
 * completion, so onAttach requires the host to implement both listener interfaces.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.FishAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishPage;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnTutorialStepCompletedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.FollowAllFishRequest;
import com.zalvitro.volley.VolleyHelper;

/**
 * Tutorial step listing fish species in alphabetical order.
 * <p/>
 * Provides 'Follow All' button for following all fish types.
 */
public class TutorialFishFragment extends ListFragment implements Response.ErrorListener,
        Response.Listener<FishPage>, OnImageSelectedListener, View.OnClickListener {

    private FishAdapter adapter;

    private ProgressBar progressBar;
    private TextView emptyText;
    private TextView followAll;

    private FishPage fishPage;
    private ProgressDialog progressDialog;
    /**
     * Set only by a successful list response, and onResume reloads while it is false.
     */
    private boolean dataLoaded;

    /**
     * Local items are marked followed first so the list reflects the change, then the dialog is
     * closed and the step is reported completed.
     */
    private Response.Listener<Void> followAllListener = new Response.Listener<Void>() {
        @Override
        public void onResponse(Void nill) {
            checkFishFollow();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
        }
    };

    /**
     * On failure, the dialog is dismissed and the tutorial step stays open.
     */
    private Response.ErrorListener followAllErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both host checks run after super.onAttach and throw if the activity lacks either
        // interface.
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnTutorialStepCompletedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnTutorialStepCompletedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FishAdapter(getActivity());
        // Favourite clicks arrive in onClick, and image taps arrive in onImageSelected, which
        // forwards them to the host.
        adapter.setFavClickListener(this);
        adapter.setOnImageSelectedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fish, container, false);

        // The button is looked up in the activity's view tree, so the host layout must contain it;
        // it stays disabled until onResponse enables it.
        followAll = (TextView) getActivity().findViewById(R.id.tutorial_follow_all);
        followAll.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.tutorial_close_hint).setVisibility(View.GONE);
        followAll.setEnabled(false);
        followAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAll();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.fish_empty_progress);
        emptyText = (TextView) view.findViewById(R.id.fish_empty_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; onResume may queue another before a reply, but loadItems cancels tagged
        // requests before adding its own.
        loadItems();
    }

    // Called before any list methods that requires adapter.
    // Since request are partially asynchronous ListFragment doesn't
    // set adapter by himself.
    private void checkAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.fish_empty_container));
        // The footer is inflated with the list as parent only for layout params, then added below
        // the rows.
        LinearLayout footer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.tutorial_fish_footer, getListView(), false);
        getListView().addFooterView(footer);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        // Retries the list on each resume until one load succeeds.
        if (!dataLoaded) {
            loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending tagged requests are cancelled, and an open dialog is closed, so neither outlives
        // the visible fragment.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // A load failure also reports the step completed, so the tutorial moves on without the
        // list.
        checkAdapter();
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        ((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
    }

    @Override
    public void onResponse(final FishPage fishpage) {
        checkAdapter();
        fishPage = fishpage;
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        // This text shows only when the list ends up empty.
        emptyText.setText(R.string.fish_no_items);
        // A zero count keeps whatever items the adapter already had.
        if (fishpage.getCount() != 0) {
            // Per-call refreshes are suppressed so the clear and the adds produce one refresh at
            // notifyDataSetChanged.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            for (Fish f : fishPage.getItems()) {
                adapter.add(f);
            }
            adapter.notifyDataSetChanged();
        }

        // Follow-all becomes usable only after a list has arrived.
        followAll.setEnabled(true);
        dataLoaded = true;
    }

    /**
     * Follows all fish species.
     */
    private void followAll() {
        FollowAllFishRequest r = new FollowAllFishRequest(getActivity(), followAllListener, followAllErrorListener);
        VolleyHelper.getQueue(getActivity()).add(r);
        showProgressDialog();
    }

    /**
     * Sets the flag on the items in memory only, sending no request per fish.
     */
    private void checkFishFollow() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setFollowing(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog is created once and reused on later follow-all presses.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void onImageSelected(String url) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(url);
    }

    private void loadItems() {
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        // Page 1 of all fish, sorted alphabetically.
        final String url = ApiHelper.getFishUrl(1, FishFragment.FishViewMode.ALL, FishFragment.FishSortMode.ALPHABETICAL);
        final BaseJsonRequest<FishPage> request = new BaseJsonRequest<>(
                getActivity(), FishPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    /**
     * Tapping a row toggles its favourite checkable view and reports the step completed.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((Checkable) v.findViewById(R.id.fish_favorite)).toggle();
        ((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
    }

    /**
     * Reached through the adapter's favourite click listener set in onCreate.
     */
    @Override
    public void onClick(View v) {
        // only way to come here via follow click on btn
        ((OnTutorialStepCompletedListener) getActivity()).onTutorialStepCompleted();
    }
}
