/*
 * Shows MapLocation items as single text lines. The adapter starts empty and gets its items
 * through ArrayAdapter's own add methods.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.entity.MapLocation;

/**
 * Location search results, one line each: place, admin area, country and postal code.
 */
public class MapLocationAdapter extends ArrayAdapter<MapLocation> {

    private LayoutInflater inflater;

    public MapLocationAdapter(Context context) {
        // The resource id is 0 because getView inflates its own row layout.
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_location_list_item, parent, false);
        }
        // The four parts are joined with ", ", giving a line of the form "Place, Area, CC, Code".
        MapLocation mapLocation = getItem(position);
        ((TextView) convertView.findViewById(R.id.map_location_title)).setText(
                mapLocation.getPlaceName() + ", " + mapLocation.getAdminName() + ", "
                        + mapLocation.getCountryCode() + ", " + mapLocation.getPostalCode());
        return convertView;
    }
}
