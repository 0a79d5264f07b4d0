/*
 * Converts Time values to and from JSON strings for Gson once the adapter is registered for Time.
 * serialize writes toString and deserialize passes the same text to Time.parse, so a change to
 * either format must be matched in the other.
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

import si.quasara.android.commons.datetime.Time;

/**
 * Writes a Time as its text form and reads it back.
 */
public class TimeTypeAdapter implements JsonSerializer<Time>, JsonDeserializer<Time> {

    @Override
    public JsonElement serialize(Time value, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(value.toString());
    }

    /**
     * Catching Exception covers both unchecked failures and any checked exception Time.parse may
     * declare. Each is rethrown as JsonParseException with the original as its cause.
     */
    @Override
    public Time deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return Time.parse(element.getAsString());
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }
}
