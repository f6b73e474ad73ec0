/*
 * Single callback handing over the catch to be edited.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.FishCatch;

public interface OnFishCatchEditListener {

    void onFishCatchEdit(FishCatch fishCatch);

}
