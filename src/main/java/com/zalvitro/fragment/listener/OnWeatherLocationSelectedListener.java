/*
 * Single callback receiving the weather location the user picked.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.WeatherLocation;

public interface OnWeatherLocationSelectedListener {

    public void onWeatherLocationSelected(WeatherLocation weatherLocation);

}
