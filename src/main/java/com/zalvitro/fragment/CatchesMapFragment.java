package com.zalvitro.fragment;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.zalvitro.adapter.CatchesListAdapter;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.CatchesListDialog;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Catches as markers on a map. The bottom panel shows the selected catch's list row; a cluster
 * opens the list of its catches.
 */
public class CatchesMapFragment extends BaseMapFragment<FishCatch> {

    private CatchesListAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnCatchSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnCatchSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onItemSelected(FishCatch item) {
        ((OnCatchSelectedListener) getActivity()).onCatchSelected(item);
    }

    @Override
    public void onClusterSelected(ArrayList<FishCatch> items) {
        CatchesListDialog.newInstance(items).show(getFragmentManager(), "CatchesListDialog");
    }

    @Override
    public LatLng getLatLngFromItem(FishCatch item) {
        return new LatLng(item.getLatitude(), item.getLongitude());
    }

    /**
     * BaseMapFragment asks for the adapter in onAttach, so it is created on first use.
     */
    @Override
    protected ArrayAdapter<FishCatch> getAdapter() {
        if (adapter == null) {
            adapter = new CatchesListAdapter(getActivity());
            adapter.setOnImageSelectedListener(this);
        }
        return adapter;
    }

    @Override
    protected boolean isValidItem(FishCatch item) {
        return !EntityCacheSession.isRemoved(item);
    }
}
