/*
 * Holds one page of baits that Gson reads from the bait_list array, exposed through both the
 * generic Page item accessors and bait-specific ones.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaitPage extends Page<Bait>
{
    @SerializedName("bait_list")
    private ArrayList<Bait> baits;

    @Override
    public int getCount()
    {
        // Throws NullPointerException if the JSON had no bait_list and no setter has run.
        return baits.size();
    }

    public List<Bait> getItems()
    {
        return baits;
    }

    public void setItems(List<Bait> items)
    {
        // Copies into a new list, so later changes to the caller's list do not reach this page;
        // setBaits keeps the given list instead.
        baits = new ArrayList<Bait>(items);
    }

    public ArrayList<Bait> getBaits()
    {
        return baits;
    }

    public void setBaits(ArrayList<Bait> baits)
    {
        this.baits = baits;
    }
}
