/*
 * Turns a JSON primitive into a Boolean by trying a JSON boolean first, then a number, then text.
 */
package com.elbetra.animeup.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads the server's booleans, which come as 1/0, "1"/"0" or true/false.
 */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        // Any non-zero number counts as true: 2 gives true, 0 gives false.
        if (primitive.isNumber())
            return primitive.getAsInt() != 0;
        String value = primitive.getAsString();
        // "1" or "true" in any letter case, such as "TRUE", gives true; any other text, such as
        // "yes", falls through to the exception below.
        if ("1".equals(value) || "true".equalsIgnoreCase(value))
            return true;
        if ("0".equals(value) || "false".equalsIgnoreCase(value))
            return false;
        throw new JsonParseException("Not a boolean: " + value);
    }
}
