/*
 * Converts Timestamp values to and from JSON strings for Gson once the adapter is registered for
 * Timestamp. The text written by toString is what Timestamp.parse reads back, so the two must
 * agree on one format.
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

import si.quasara.android.commons.datetime.Timestamp;

/**
 * Writes a Timestamp as its text form and reads it back.
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

    @Override
    public JsonElement serialize(Timestamp value, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(value.toString());
    }

    /**
     * Any failure, from getAsString on an element that is not text to a checked or unchecked
     * rejection by Timestamp.parse, becomes JsonParseException. Callers of Gson then need to
     * handle only that type.
     */
    @Override
    public Timestamp deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return Timestamp.parse(element.getAsString());
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }
}
