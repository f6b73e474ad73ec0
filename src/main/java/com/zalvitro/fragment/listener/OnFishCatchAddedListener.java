/*
 * Two callbacks, one for a catch being added and one for deleting it.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.FishCatch;

public interface OnFishCatchAddedListener {

    void onFishCatchAdded(FishCatch fishCatch);
    void onFishCatchDelete(FishCatch fishCatch);
}
