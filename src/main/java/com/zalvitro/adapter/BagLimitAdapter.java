/*
 * Shows bag-limit rules in a list, one row per BagLimit. Each row holds its state name, a size
 * range formatted from the minimum and maximum sizes, and its bag limit.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.entity.BagLimit;

import java.util.List;

public class BagLimitAdapter extends ArrayAdapter<BagLimit> {

    public BagLimitAdapter(Context context, List<BagLimit> objects) {
        // The resource id 0 is never used for inflation, because getView inflates
        // bag_size_list_item itself.
        super(context,0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, but its three text views are looked up again on every
        // call because no holder is kept.
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.bag_size_list_item, parent, false);

        TextView title = (TextView) view.findViewById(R.id.bag_limit_title);
        TextView sizeLimit = (TextView) view.findViewById(R.id.bag_limit_size);
        TextView bagLimit = (TextView) view.findViewById(R.id.bag_limit_bag);

        BagLimit limit = getItem(position);
        title.setText(limit.getState());
        sizeLimit.setText(getContext().getString(R.string.bag_limit_size_pattern,limit.getMinSize(),limit.getMaxSize()));
        bagLimit.setText(limit.getBagLimit());

        return view;
    }
}
