/*
 * Page of Fish that accepts its list under either the fish or the fish_list JSON key.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FishPage extends Page<Fish>{

    @SerializedName("fish")
    private ArrayList<Fish> fish;

    @SerializedName("fish_list")
    private ArrayList<Fish> fishList;

    public ArrayList<Fish> getFish() {
        return fish;
    }

    public void setFish(ArrayList<Fish> fish) {
        this.fish = fish;
    }

    public ArrayList<Fish> getFishList() {
        return fishList;
    }

    public void setFishList(ArrayList<Fish> fishList) {
        this.fishList = fishList;
    }

    @Override
    public int getCount() {
        List<Fish> items = getItems();
        return items == null ? 0 : items.size();
    }

    @Override
    public List<Fish> getItems() {
        // fishList wins whenever it is non-null. For example, with 3 entries in fish and fishList
        // null, getItems gives those 3; after setItems with 2 entries, getItems returns the 2
        // while fish keeps its 3.
        return fishList == null? fish:fishList;
    }

    @Override
    public void setItems(List<Fish> items) {
        fishList = new ArrayList<>(items);
    }
}
