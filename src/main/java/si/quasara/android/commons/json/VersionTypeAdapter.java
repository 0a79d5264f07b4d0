/*
 * Converts Version values to and from JSON strings for Gson once the adapter is registered for
 * Version. serialize writes toString, such as "1.2.3-beta", and deserialize rebuilds the value
 * through the String constructor, so that constructor must accept the toString form.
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

import si.quasara.android.commons.Version;

/**
 * Writes a Version as its full text ("1.2.3-beta") and reads it back.
 */
public class VersionTypeAdapter implements JsonSerializer<Version>, JsonDeserializer<Version> {

    @Override
    public JsonElement serialize(Version version, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(version.toString());
    }

    /**
     * Unchecked failures are rethrown as JsonParseException with the original cause. These come
     * from getAsString on an element that is not text, or from the Version constructor rejecting
     * the text.
     */
    @Override
    public Version deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new Version(element.getAsString());
        } catch (RuntimeException e) {
            throw new JsonParseException(e);
        }
    }
}
