/*
 * Shows Spot and MapLocation objects together in one list and draws each row by handing it to a
 * SpotsListAdapter or a MapLocationAdapter. On every getView call, the matching inner adapter is
 * cleared, given that single item and asked for its view at position 0. The inner adapters
 * therefore keep no list of their own between calls. Both inner adapters report their changes
 * through one shared observer, which turns them into change notifications of this adapter.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;

public class SpotLocationAdapter extends ArrayAdapter<Object> {

    private static final int TYPE_SPOT = 0;
    private static final int TYPE_MAP_LOCATION = 1;
    /**
     * With two view types, ListView recycles spot rows only into spot rows and location rows only
     * into location rows, so each inner adapter gets back a view from its own layout.
     */
    private static final int TYPE_VIEW_COUNT = 2;

    private SpotsListAdapter spotsListAdapter;
    private MapLocationAdapter locationAdapter;
    /**
     * Forwards any change in either inner adapter, such as a follow toggle in SpotsListAdapter, so
     * the outer list redraws.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            SpotLocationAdapter.this.notifyDataSetChanged();
        }
    };

    public SpotLocationAdapter(Context context) {
        super(context, 0);
        this.spotsListAdapter = new SpotsListAdapter(context);
        this.spotsListAdapter.registerDataSetObserver(observer);
        this.locationAdapter = new MapLocationAdapter(context);
        this.locationAdapter.registerDataSetObserver(observer);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item other than a Spot or a MapLocation throws IllegalStateException, both here and
        // in getView.
        Object o = getItem(position);
        if (o instanceof Spot) {
            return TYPE_SPOT;
        } else if (o instanceof MapLocation) {
            return TYPE_MAP_LOCATION;
        } else {
            throw new IllegalStateException("Wrong object: " + o + ". Only Spot and MapLocation allowed");
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SPOT) {
            // Clearing before adding puts the requested item at position 0, the only position
            // asked for below.
            spotsListAdapter.clear();
            spotsListAdapter.add((Spot) getItem(position));
            return spotsListAdapter.getView(0, view, parent);
        } else if (getItemViewType(position) == TYPE_MAP_LOCATION) {
            locationAdapter.clear();
            locationAdapter.add((MapLocation) getItem(position));
            return locationAdapter.getView(0, view, parent);
        } else {
            throw new IllegalStateException("Wrong object: " + getItem(position) + ". Only Spot and MapLocation allowed");
        }
    }
}
