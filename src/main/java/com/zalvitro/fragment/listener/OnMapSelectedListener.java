/*
 * Single callback receiving the FishCatch chosen from a map.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.FishCatch;

public interface OnMapSelectedListener {

    public void OnMapSelected(FishCatch fish);

}
