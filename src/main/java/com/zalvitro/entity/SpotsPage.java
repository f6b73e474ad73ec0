/*
 * A page of spots whose paged items come from the spots key.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpotsPage extends Page<Spot> {

    @SerializedName("spots")
    private List<Spot> spots;

    /**
     * A second list, read from spots_list. getCount does not count it and getItems does not return
     * it.
     */
    @SerializedName("spots_list")
    private List<Spot> spotList;


    /**
     * Throws when the response lacks spots, because the list is then null.
     */
    @Override
    public int getCount() {
        return this.spots.size();
    }

    @Override
    public List<Spot> getItems() {
        return this.spots;
    }

    @Override
    public void setItems(List<Spot> items) {
        this.spots = items;
    }

    public List<Spot> getSpotList() {
        return spotList;
    }

    public void setSpotList(List<Spot> spotList) {
        this.spotList = spotList;
    }
}
