/*
 * Builds a WeatherPast from a response's "data" object. It keeps one representative hourly Weather
 * from the first day, plus the tide list.
 */
package com.zalvitro.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class WeatherPastDeserializer implements JsonDeserializer<WeatherPast> {

    @Override
    public WeatherPast deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonObject data = jsonObject.get("data").getAsJsonObject();

        JsonElement weatherElement = data.get("weather").getAsJsonArray().get(0);
        ForecastWeather forecastWeather = jsonDeserializationContext.deserialize(weatherElement, ForecastWeather.class);

        int hoursCount = forecastWeather.getHourly().size();
        // Picks the middle hourly reading: 8 entries give index 4, 1 gives index 0, and an empty
        // list throws.
        int halfHoursCount = hoursCount / 2;
        Weather weather = forecastWeather.getHourly().get(halfHoursCount);
        WeatherAstronomy astronomy = forecastWeather.getAstronomies().get(0);
        // The first astronomy entry and the top-level moon phase string override whatever the
        // hourly entry held.
        weather.setAstronomy(astronomy);

        String moonPhase = data.get("moonphase_data").getAsString();
        weather.setMoonPhase(moonPhase);

        // A TypeToken keeps the Tide element type, which a raw List class would lose to erasure.
        Type t = new TypeToken<List<Tide>>() {}.getType();
        List<Tide> tides = jsonDeserializationContext.deserialize(data.get("tide_data"), t);

        WeatherPast weatherPast = new WeatherPast();
        weatherPast.setWeather(weather);
        weatherPast.setTides(tides);

        return weatherPast;
    }
}
