package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a spot search: matching spots and matching places. The server sends both lists.
 */
public class SpotSearch {

    @SerializedName("spots")
    private List<Spot> spots;

    @SerializedName("locations")
    private List<MapLocation> mapLocationList;

    public List<Spot> getSpots() {
        return spots;
    }

    public List<MapLocation> getMapLocationList() {
        return mapLocationList;
    }
}
