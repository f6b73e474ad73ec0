package com.zalvitro.fragment.listener;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;

import java.util.ArrayList;

/**
 * Callbacks fired when a spot is added or deleted, or when its fish list changes. The fish-list
 * callback gets the next page number.
 */
public interface OnSpotModifiedListener {

    public void onSpotAdded(Spot spot);

    public void onSpotDeleted(Spot spot);

    public void onSpotFishListChanged(ArrayList<Fish> fishList, int nextPage);
}
