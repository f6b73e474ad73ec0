/*
 * Holds one page of fish catches that Gson reads from the catch_list array, exposed through Page's
 * item accessors and through catch-specific ones.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CatchesPage extends Page<FishCatch>
{
    @SerializedName("catch_list")
    private ArrayList<FishCatch> catches;

    @Override
    public int getCount()
    {
        // Throws NullPointerException when no catch_list was parsed and no setter has run.
        return catches.size();
    }

    @Override
    public List<FishCatch> getItems()
    {
        return catches;
    }

    public void setItems(List<FishCatch> items)
    {
        // Copies into a new list, while setCatches keeps the caller's list itself.
        catches = new ArrayList<FishCatch>(items);
    }

    public ArrayList<FishCatch> getCatches()
    {
        return catches;
    }

    public void setCatches(ArrayList<FishCatch> catches)
    {
        this.catches = catches;
    }
}
