/*
 * Single callback receiving the MapLocation the user picked.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.MapLocation;

public interface OnMapLocationSelectedListener {

    public void onMapLocationSelected(MapLocation mapLocation);

}
