/*
 * Single callback receiving the chosen map coordinate as a LatLng.
 */
package com.zalvitro.fragment.listener;

import com.google.android.gms.maps.model.LatLng;

public interface OnLocationSelectedListener {

    public void onLocationSelected(LatLng location);

}
