/*
 * Builds preconfigured Gson instances for different JSON formats, and each factory method returns
 * a new Gson. The general methods set a date pattern and a Version adapter, one adds only Base64
 * handling for byte arrays, one registers adapters for the project's date, time, document number,
 * percentage and color types plus Base64, and one uses an ISO-like date pattern.
 */
package si.quasara.android.commons.json;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import si.quasara.android.commons.Version;
import si.quasara.android.commons.data.Color;
import si.quasara.android.commons.data.DocumentNumber;
import si.quasara.android.commons.data.Percentage;
import si.quasara.android.commons.datetime.Date;
import si.quasara.android.commons.datetime.Time;
import si.quasara.android.commons.datetime.Timestamp;

public class GsonFactory {

	public static Gson create() {
		return create("dd.MM.yyyy HH:mm:ss.SSS");
	}

	/**
	 * The pattern applies to java.util.Date fields; the project's own Date type is handled only
	 * where its adapter is registered, in createSimposV1.
	 */
	public static Gson create(String dateFormat) {
		return new GsonBuilder()
                .setDateFormat(dateFormat)
                .registerTypeAdapter(Version.class, new VersionTypeAdapter())
				.create();
	}

    public static Gson createCaManager() {
        return new GsonBuilder()
                .registerTypeHierarchyAdapter(
                        byte[].class,
                        new ByteArrayToBase64TypeAdapter())
                .create();
    }

    public static Gson createSimposV1() {
        return new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .registerTypeAdapter(Time.class, new TimeTypeAdapter())
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .registerTypeAdapter(DocumentNumber.class, new DocumentNumberTypeAdapter())
                .registerTypeAdapter(Percentage.class, new PercentageTypeAdapter())
                .registerTypeAdapter(Color.class, new ColorTypeAdapter())
                .registerTypeHierarchyAdapter(
                        byte[].class,
                        new ByteArrayToBase64TypeAdapter())
                .create();
    }

    public static Gson createFurs() {
        // The pattern has a literal T separator and no milliseconds or time zone.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
    }

    /**
     * Encodes without padding or line breaks, so two bytes become three characters instead of four
     * ending in '='; decoding uses the same flags so both directions match.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return Base64.decode(element.getAsString(), Base64.NO_PADDING | Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP));
        }
    }

}
