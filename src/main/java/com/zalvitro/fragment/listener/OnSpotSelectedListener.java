/*
 * Callbacks for picking a spot and for listing its followers, a fish's spots or a user's spots.
 * The user-spot callback carries two flags, created and following.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;

public interface OnSpotSelectedListener {

    public void onSpotSelected(Spot spot);

    public void onShowSpotFollowers(Spot spot);

    public void onShowFishSpots(Fish fish);

    public void onShowUserSpots(User user, boolean created, boolean following);

}
