/*
 * Fetches the bait list from ApiUrls.BAITS and shows it in a list, passing item clicks to the host
 * activity. The adapter is created once in onCreate but attached only when the first response or
 * error arrives. Until then the list's empty view, with its progress bar, stays visible. onPause
 * cancels pending requests and records whether nothing has loaded yet, and onResume sends the
 * request again in that case. The host must implement both OnImageSelectedListener and
 * OnBaitSelectedListener.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.BaitAdapter;
import com.zalvitro.entity.Bait;
import com.zalvitro.entity.BaitPage;
import com.zalvitro.fragment.listener.OnBaitSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.volley.VolleyHelper;

public class BaitFragment extends ListFragment implements ErrorListener, Listener<BaitPage> {

    private BaitAdapter adapter;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * True only when a pause happened before any result attached the adapter.
     */
    private boolean reloadOnResume;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // onCreate and onListItemClick cast the activity to both interfaces, so hosts missing
        // either one are rejected.
        if (!(activity instanceof OnImageSelectedListener))
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());

        if (!(activity instanceof OnBaitSelectedListener))
            throw new IllegalArgumentException("Activity must implement "
                    + OnBaitSelectedListener.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new BaitAdapter(getActivity());
        // Image taps inside rows go straight to the activity.
        adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fish, container, false);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        // The list is requested on every view creation. Each response replaces the items in the
        // adapter kept from onCreate.
        BaseJsonRequest<BaitPage> request = new BaseJsonRequest<BaitPage>(getActivity(),
                BaitPage.class, com.zalvitro.api.ApiUrls.BAITS, this, this);

        VolleyHelper.getQueue(getActivity()).add(request);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A load cancelled in onPause is issued again.
        if (reloadOnResume) {
            reloadOnResume = false;
            VolleyHelper.getQueue(getActivity()).add(new BaseJsonRequest<BaitPage>(getActivity(),
                    BaitPage.class, com.zalvitro.api.ApiUrls.BAITS, this, this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A null adapter means no response or error has arrived yet, so the cancelled load has to
        // be retried.
        reloadOnResume = getListAdapter() == null;
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    /**
     * The first result attaches the adapter, and later calls leave it as it is.
     */
    private void checkAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container is shown while the list has no items, covering the loading, empty and
        // error states.
        getListView().setEmptyView(view.findViewById(R.id.fish_empty_container));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        checkAdapter();
        // The raw error message is shown. A null message is printed as "null".
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(BaitPage response) {
        checkAdapter();
        adapter.clear();
        // An empty page clears the list, hides the progress bar and shows the empty text.
        if (response.getCount() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            // Items are added with notifications off, and then a single change event is sent.
            adapter.setNotifyOnChange(false);
            for (Bait bait : response.getBaits()) {
                adapter.add(bait);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The position indexes the adapter directly, which holds only baits.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((OnBaitSelectedListener) getActivity()).onBaitSelected(adapter.getItem(position));
    }
}
