/*
 * Shows fish catches in a list or a picture grid. onCreate fixes the mode from the arguments,
 * together with the one adapter that layout binds. BaseViewFragment's loading, items and error
 * callbacks drive the adapter, a progress bar and an empty text, and each does nothing until
 * onCreateView has set listView. Row taps go to the host activity. Paging is armed by setNextPage
 * and fired once by onScroll when the last row comes into view.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.adapter.CatchesGalleryAdapter;
import com.zalvitro.adapter.CatchesListAdapter;
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;

import java.util.List;

/**
 * Catches as a list, or as a gallery of pictures when ARG_GALLERY is set. Scrolling to the end
 * asks the next-page listener, if one is set, for the next page.
 */
public class CatchesListFragment extends BaseViewFragment<FishCatch> implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * With no arguments at all, the fragment runs in list mode.
     */
    public static final String ARG_GALLERY = "gallery";

    private boolean gallery;
    private ArrayAdapter<FishCatch> adapter;

    private AbsListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Starts at -1, so onScroll requests nothing until setNextPage supplies a page.
     */
    private int nextPage = -1;
    private PagedAdapter.OnNextPageListener onNextPageListener;

    public static CatchesListFragment newInstance(boolean gallery) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_GALLERY, gallery);
        CatchesListFragment fragment = new CatchesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onItemClick casts getActivity() to OnCatchSelectedListener without checking, so a host
        // without it fails here rather than at the first tap.
        if (!(activity instanceof OnCatchSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnCatchSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gallery = getArguments() != null && getArguments().getBoolean(ARG_GALLERY);

        if (gallery) {
            adapter = new CatchesGalleryAdapter(getActivity());
        } else {
            CatchesListAdapter listAdapter = new CatchesListAdapter(getActivity());
            // Only list rows report image taps here; the gallery adapter gets no image listener.
            listAdapter.setOnImageSelectedListener(this);
            adapter = listAdapter;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must hold the ids looked up below; AbsListView covers both a ListView and a
        // grid.
        View view = inflater.inflate(gallery ? R.layout.fragment_catches_gallery : R.layout.fragment_catches_list,
                container, false);

        listView = (AbsListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        listView.setEmptyView(view.findViewById(R.id.catches_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EntityCacheSession.invalidateFishCatches(adapter);
    }

    /**
     * Items may arrive before the views exist; onActivityCreated delivers them again then.
     */
    @Override
    protected void onNewItemsCallback(List<FishCatch> items) {
        if (listView != null) {
            // Turned off so that clear and addAll do not each redraw. notifyDataSetChanged then
            // redraws once and, in ArrayAdapter, turns notify-on-change back on, so the clear in
            // onItemsLoading redraws at once.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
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
            // The adapter keeps what it held, which after onItemsLoading is nothing.
            emptyText.setText(errorMsg);
        }
    }

    /**
     * -1 means there is no further page.
     */
    public void setNextPage(int nextPage, PagedAdapter.OnNextPageListener onNextPageListener) {
        // Called again for each page that arrives; -1 leaves onScroll idle even when a listener is
        // given.
        this.nextPage = nextPage;
        this.onNextPageListener = onNextPageListener;
    }

    /**
     * A target fragment that listens for images (as tournament entries do) gets the tap instead of
     * the activity.
     */
    @Override
    public void onImageSelected(String imageUrl) {
        // With no such target, BaseViewFragment's own handling runs.
        if (getTargetFragment() instanceof OnImageSelectedListener) {
            ((OnImageSelectedListener) getTargetFragment()).onImageSelected(imageUrl);
        } else {
            super.onImageSelected(imageUrl);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnCatchSelectedListener) getActivity()).onCatchSelected(adapter.getItem(position));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each page is asked for once; the listener sets the next one when it arrives.
        if (onNextPageListener != null && nextPage != -1 && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Example: with 20 rows, the first visible at 15 and 5 visible, 15 + 5 >= 20, so the
            // page is fired. nextPage is cleared first, so further scroll events before the page
            // loads ask for nothing. An empty list would pass 0 + 0 >= 0, hence the totalItemCount
            // check.
            int page = nextPage;
            nextPage = -1;
            onNextPageListener.onNextPage(page);
        }
    }
}
