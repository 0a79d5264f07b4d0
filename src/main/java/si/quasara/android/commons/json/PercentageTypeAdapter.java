/*
 * Converts Percentage values to and from JSON numbers for Gson once the adapter is registered for
 * that type. serialize writes getValue directly, and deserialize wraps the element's BigDecimal in
 * a new Percentage.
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

import si.quasara.android.commons.data.Percentage;

/**
 * Writes a Percentage as its number (22 for 22 %) and reads it back.
 */
public class PercentageTypeAdapter implements JsonSerializer<Percentage>, JsonDeserializer<Percentage> {

    @Override
    public JsonElement serialize(Percentage percentage, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(percentage.getValue());
    }

    /**
     * getAsBigDecimal also accepts a numeric string such as "22". Any other input fails with the
     * exception getAsBigDecimal throws, which this method does not wrap in JsonParseException.
     */
    @Override
    public Percentage deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return new Percentage(element.getAsBigDecimal());
    }
}
