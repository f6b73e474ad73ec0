package com.zalvitro.entity;

import java.util.List;

/**
 * Weather at a past date and place with that day's tides. Built by WeatherPastDeserializer.
 */
public class WeatherPast {

    private Weather weather;

    private List<Tide> tides;

    public WeatherPast() {
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public List<Tide> getTides() {
        return tides;
    }

    public void setTides(List<Tide> tides) {
        this.tides = tides;
    }
}
