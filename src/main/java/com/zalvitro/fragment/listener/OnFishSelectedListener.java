/*
 * Callbacks for picking one fish or several, and for showing a fish's followers, a list of bag
 * limits or a habitat's fishing places.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.BagLimit;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Habitat;

import java.util.ArrayList;

public interface OnFishSelectedListener {

    public void onFishSelected(Fish fish);

    public void onShowFishFollowers(Fish fish);

    public void onShowBagSizeLimits(ArrayList<BagLimit> bagLimits);

    public void onMultipleFishSelection(ArrayList<Fish> fishList);

    public void onShowWhereToFish(Habitat habitat);

}
