package com.zalvitro.fragment;

import android.app.ListFragment;
import android.os.Bundle;

import com.zalvitro.R;
import com.zalvitro.adapter.BagLimitAdapter;
import com.zalvitro.entity.BagLimit;

import java.util.ArrayList;

/**
 * Lists a fish profile's bag limits, one row per state. The limits come in the arguments.
 */
public class BagLimitFragment extends ListFragment {

    public static final String ARG_BAG_LIMIT = "bag_limit";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<BagLimit> bagLimits = getArguments().getParcelableArrayList(ARG_BAG_LIMIT);
        setEmptyText(getString(R.string.no_items));
        setListAdapter(new BagLimitAdapter(getActivity(), bagLimits));
    }
}
