/*
 * Callbacks for choosing one catch, or for listing catches filtered by a user, a map coordinate, a
 * spot or a fish.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.google.android.gms.maps.model.LatLng;

public interface OnCatchSelectedListener {

    public void onCatchSelected(FishCatch fishCatch);

    public void onShowUserCatches(User user);

    public void onShowLocationCatches(LatLng location);

    public void onShowSpotCatches(Spot spot);

    public void onShowFishCatches(Fish fish);

}
