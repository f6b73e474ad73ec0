package com.zalvitro.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads server dates in the pattern the app sends them with (CatchRequest), and plain days
 * (yyyy-MM-dd) as the weather service sends them. Both in the device's time zone.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    private static final String[] FORMATS = {"dd-MM-yyyy'T'HH:mm:ss", "yyyy-MM-dd"};

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        for (String format : FORMATS) {
            try {
                return new SimpleDateFormat(format).parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new JsonParseException("Unparseable date: " + value);
    }
}
