package com.zalvitro.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads {"data": {"current_condition": [Weather], "weather": [ForecastWeather]}}, the same feed
 * shape WeatherPastDeserializer reads. Elements go through the context, so Weather and Date use
 * their registered adapters.
 */
public class ForecastDeserializer implements JsonDeserializer<Forecast> {

    @Override
    public Forecast deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject data = json.getAsJsonObject().get("data").getAsJsonObject();

        Type currentType = new TypeToken<List<Weather>>() {}.getType();
        Type forecastType = new TypeToken<List<ForecastWeather>>() {}.getType();

        Forecast forecast = new Forecast();
        forecast.setCurrentWeather(context.<List<Weather>>deserialize(data.get("current_condition"), currentType));
        forecast.setForecastWeather(context.<List<ForecastWeather>>deserialize(data.get("weather"), forecastType));
        return forecast;
    }
}
