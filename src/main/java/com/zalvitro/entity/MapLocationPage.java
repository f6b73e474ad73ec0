/*
 * A page of map locations read from the locations key.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MapLocationPage extends Page<MapLocation> {

    @SerializedName("locations")
    private ArrayList<MapLocation> mapLocations;

    @Override
    public int getCount() {
        return mapLocations.size();
    }

    @Override
    public List<MapLocation> getItems() {
        return mapLocations;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this page.
     * getItems still returns the stored list itself.
     */
    @Override
    public void setItems(List<MapLocation> items) {
        mapLocations = new ArrayList<>(items);
    }
}
