/*
 * Converts Color values to and from JSON strings for Gson once the adapter is registered for
 * Color: serialize writes toHexString and deserialize passes the text to Color.parse.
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

import si.quasara.android.commons.data.Color;

/**
 * Writes a Color as "#RRGGBB" and reads it back.
 */
public class ColorTypeAdapter implements JsonSerializer<Color>, JsonDeserializer<Color> {

    @Override
    public JsonElement serialize(Color color, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(color.toHexString());
    }

    /**
     * Unchecked failures become JsonParseException with the original as its cause, so Gson reports
     * them as bad JSON. This covers an element that getAsString cannot read as text and text that
     * Color.parse rejects.
     */
    @Override
    public Color deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return Color.parse(element.getAsString());
        } catch (RuntimeException e) {
            throw new JsonParseException(e);
        }
    }
}
