/*
 * Turns a JSON boolean, or a number standing for one, into a Boolean so Gson can read flags sent
 * either way.
 */
package com.zalvitro.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Deserializes an int or boolean into a boolean.
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean>
{
    @Override
    public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException
    {
        boolean result;

        // Throws IllegalStateException when the element is an object or array, since those are not
        // primitives.
        JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
        boolean isBoolean = jsonPrimitive.isBoolean();

        if (isBoolean) {
            result = jsonElement.getAsBoolean();
        } else {
            // getAsInt truncates decimals, so 1.7 yields 1 and then true; a string "1" parses to
            // 1, but a string such as "yes" throws NumberFormatException.
            int value = jsonElement.getAsInt();
            // Only 1 counts as true; 0, 2 and -1 all give false.
            result = value == 1;
        }

        return result;
    }
}
