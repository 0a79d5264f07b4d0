/*
 * Converts Date values to and from JSON strings for Gson once the adapter is registered for Date.
 * serialize writes toString and deserialize hands that same text to Date.parse, so toString and
 * parse must keep one format.
 */
package si.quasara.android.commons.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import si.quasara.android.commons.datetime.Date;

/**
 * Writes a Date as its text form and reads it back.
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date value, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(value.toString());
    }

    /**
     * Catching Exception, not only RuntimeException, also wraps any checked exception Date.parse
     * may declare, so every parse failure reaches Gson as JsonParseException with its cause kept.
     */
    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return Date.parse(element.getAsString());
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }
}
