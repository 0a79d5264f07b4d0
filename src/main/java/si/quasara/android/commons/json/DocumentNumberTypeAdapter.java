/*
 * Converts DocumentNumber values to and from JSON strings for Gson once the adapter is registered
 * for that type. The JSON holds the text from toFormattedString, not toString, so
 * DocumentNumber.parse must accept that formatted form for a written value to read back.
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

import si.quasara.android.commons.data.DocumentNumber;

/**
 * Writes a DocumentNumber as its formatted text and reads it back.
 */
public class DocumentNumberTypeAdapter implements JsonSerializer<DocumentNumber>, JsonDeserializer<DocumentNumber> {

    @Override
    public JsonElement serialize(DocumentNumber number, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(number.toFormattedString());
    }

    /**
     * An element that is not text, or text that DocumentNumber.parse rejects with an unchecked
     * exception, becomes JsonParseException carrying the original cause.
     */
    @Override
    public DocumentNumber deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return DocumentNumber.parse(element.getAsString());
        } catch (RuntimeException e) {
            throw new JsonParseException(e);
        }
    }
}
