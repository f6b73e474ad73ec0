/*
 * Turns a JSON array of objects into an ordered title-to-description map. Elements without a title
 * are skipped.
 */
package com.zalvitro.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class HowItWorksDeserializer implements JsonDeserializer<HowItWorks> {
    @Override
    public HowItWorks deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        HowItWorks hiw = new HowItWorks();

        for (JsonElement element: json.getAsJsonArray()){
            if(element.getAsJsonObject().has("title")){
                // A titled element must also have a description. A repeated title keeps its first
                // position but takes the later text, so titles A, B, A give order A, B.
                hiw.put(element.getAsJsonObject().get("title").getAsString(),
                        element.getAsJsonObject().get("description").getAsString());
            }
        }
        return hiw;
    }
}
