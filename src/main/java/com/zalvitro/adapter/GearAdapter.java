/*
 * Binds Gear items to list rows, showing each item's image, loaded by Volley, and its name. Rows
 * are inflated only when the list passes no view to reuse.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Gear;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;

/**
 * Recommended gear rows of a challenge: image and name.
 */
public class GearAdapter extends ArrayAdapter<Gear> {
    private LayoutInflater inflater;
    private ImageLoader loader;

    public GearAdapter(Context context, ArrayList<Gear> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        // All rows share one image loader, taken from VolleyHelper for this context.
        loader = VolleyHelper.getImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gear gear = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gear_list_item, parent, false);
        }
        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.gear_img);
        TextView title = (TextView) convertView.findViewById(R.id.gear_title);

        // The placeholder is set on every bind, so a reused row shows it instead of the previous
        // gear's picture while the new URL loads.
        image.setDefaultImageResId(R.drawable.ic_spot_empty);
        // NetworkImageView fetches the URL through the shared loader.
        image.setImageUrl(gear.getImageUrl(), loader);
        title.setText(gear.getName());

        return convertView;
    }
}
