/*
 * Converts between Gson JSON and Weather in both directions. deserialize accepts either a JSON
 * object or a string holding JSON text and parses it with its own Gson, which has
 * WeatherListDeserializer registered for List. It then fills a missing astronomy from the same
 * JSON. serialize emits a flat object of mostly string values and rewraps the icon and description
 * lists as arrays of {"value": ...} objects, the shape WeatherListDeserializer reads back.
 */
package com.zalvitro.entity;

import com.zalvitro.util.StringHelper;
import com.zalvitro.util.WeatherHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WeatherDeserializer implements JsonDeserializer<Weather>, JsonSerializer<Weather> {

    /**
     * Deserializes the JSON
     *
     * @param json                the JSON element
     * @param typeOfT             type of weather
     * @param jsonDeserializationContext context
     * @return weather
     * @throws JsonParseException exception deserializing
     */
    @Override
    public Weather deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A new Gson is built on each call instead of using the context; it has no
        // WeatherDeserializer registered, so the fromJson calls below bind Weather by reflection
        // and do not recurse into this method.
        Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapter(List.class, new WeatherListDeserializer()).create();
        Weather weather;
        if (json.isJsonPrimitive()) {
            weather = gson.fromJson(json.getAsString(), Weather.class);
            // A primitive is taken as JSON text and its string is parsed. When that text has no
            // "astronomy" key, the same JSON is bound again as WeatherAstronomy, so astronomy
            // fields sitting at the top level still reach the astronomy property.
            if (weather != null && weather.getAstronomy() == null) {
                weather.setAstronomy(gson.fromJson(json.getAsString(), WeatherAstronomy.class));
            }
        } else {
            weather = gson.fromJson(json, Weather.class);
            if (weather != null && weather.getAstronomy() == null) {
                weather.setAstronomy(gson.fromJson(json, WeatherAstronomy.class));
            }
        }
        return weather;
    }

    @Override
    public JsonElement serialize(Weather weather, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // initial weather data
        json.add("currentTmp", new JsonPrimitive(String.valueOf(weather.getTempC())));
        json.add("windSpeed", new JsonPrimitive(String.valueOf(weather.getWindSpeedKmph())));
        json.add("windDir", new JsonPrimitive(weather.getWindDirPoint()));

        // weather icons
        JsonArray icons = new JsonArray();
        // Requires a non-null icon list; each url is wrapped as {"value": url}, matching what
        // WeatherListDeserializer unwraps.
        for (String iconUrl : weather.getWeatherIconUrl()) {
            JsonObject icon = new JsonObject();
            icon.add("value", new JsonPrimitive(iconUrl));
            icons.add(icon);
        }
        json.add("weatherIconUrl", icons);

        String windDirection = WeatherHelper.getWindDirection(weather.getWindDirPoint());
        String windDirectionImgName = WeatherHelper.getWindDirectionImgName(windDirection);
        json.add("windDirIcon", new JsonPrimitive(windDirectionImgName));

        // This and the later astronomy lookups require astronomy to be non-null, or serialization
        // throws a NullPointerException.
        json.add("sunset", new JsonPrimitive(weather.getAstronomy().getSunset()));
        String moonPhaseName = WeatherHelper.getMoonPhaseImageName(weather.getMoonPhase());
        json.add("moonImgName", new JsonPrimitive(moonPhaseName));
        json.add("winddir16Point", new JsonPrimitive(weather.getWindDirPoint()));
        // Takes only the first icon url, so an empty icon list fails here with an
        // IndexOutOfBoundsException.
        json.add("iconUrl", new JsonPrimitive(weather.getWeatherIconUrl().get(0)));
        json.add("moonset", new JsonPrimitive(weather.getAstronomy().getMoonset()));
        json.add("sunrise", new JsonPrimitive(weather.getAstronomy().getSunrise()));
        json.add("minTmp", new JsonPrimitive(String.valueOf(weather.getMinTempC())));
        json.add("moonrise", new JsonPrimitive(weather.getAstronomy().getMoonrise()));
        json.add("moonPhase", new JsonPrimitive(StringHelper.capitalizeWords(weather.getMoonPhase())));
        json.add("tempC", new JsonPrimitive(String.valueOf(weather.getTempC())));
        json.add("windspeedKmph", new JsonPrimitive(String.valueOf(weather.getWindSpeedKmph())));
        json.add("maxTmp", new JsonPrimitive(String.valueOf(weather.getMaxTempC())));
        json.add("pressure", new JsonPrimitive(String.valueOf(weather.getPressure())));
        json.add("tideState", new JsonPrimitive(weather.getTideState()));

        JsonArray descriptions = new JsonArray();
        // Descriptions get the same {"value": ...} wrapping as the icons and likewise need a
        // non-null list.
        for (String desc : weather.getWeatherDesc()) {
            JsonObject descObj = new JsonObject();
            descObj.add("value", new JsonPrimitive(desc));
            descriptions.add(descObj);
        }
        json.add("weatherDesc", descriptions);
        return json;
    }

    /**
     * Custom list desearilizer as weather descriptions and icons are returned
     * as lists of objects hwere only the value is needed
     */
    class WeatherListDeserializer implements JsonDeserializer<List<String>> {
        /**
         * Desearilizes the weather descriptions list
         * @param json the JSON Element
         * @param typeOfT the type of list
         * @param context context
         * @return a list of weather descriptions
         * @throws JsonParseException exception parsing
         */
        @Override
        public List<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects an array of objects that each carry "value", e.g. [{"value":"Sunny"}]
            // becomes ["Sunny"]. A non-array makes getAsJsonArray throw, an empty array yields an
            // empty list, and an item without "value" throws a NullPointerException.
            JsonArray jsonArray = json.getAsJsonArray();
            List<String> valueList = new ArrayList<>();

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement obj = jsonArray.get(i);
                String value = obj.getAsJsonObject().get("value").getAsString();
                valueList.add(value);
            }

            return valueList;
        }
    }
}
