/*
 * Single callback receiving a weather location that was just added.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.WeatherLocation;

public interface OnNewWeatherLocationAddedListener {

    public void onNewWeatherLocationAdded(WeatherLocation weatherLocation);

}
