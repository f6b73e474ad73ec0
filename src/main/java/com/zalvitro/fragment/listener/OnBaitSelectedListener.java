/*
 * Single callback receiving the Bait the user picked.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.Bait;

public interface OnBaitSelectedListener {

    public void onBaitSelected(Bait bait);

}
