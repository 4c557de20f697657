package com.talrafen.commontools.WebServiceTools;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * An adapter class to get rid of some common server response annoyances
 */

class StringAdapter implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        //some server responses return placeholder strings ("NODATA", "[]" or "") for empty objects,
        //which are treated as null instead of being parsed
        try {
            String content = json.getAsString();
            if (content.equals("NODATA") || content.equals("[]") || content.equals("")) {
                return null;
            }
        } catch (IllegalStateException | UnsupportedOperationException e) {
            //not a primitive value, parse it normally below
        }
        // A fresh Gson is used instead of the context, so this deserializer is not called again
        // for the same type. Final, transient and static fields are skipped.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).
                create().fromJson(json, typeOfT);

    }
}
