/*
 * Parsing helpers over one shared Gson codec. Parse failures come back as null rather than as
 * exceptions, so every caller must check for null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through Gson. fromJson gives null for text that is not JSON of the asked type.
 */
public class JsonUtil {
    public static final JsonCodec codec = new JsonCodec(new Gson());

    /**
     * Use this overload for plain classes; the Type overload below takes generic types, such as
     * those built with a TypeToken.
     */
    public static <T> T fromJson(final String json, final Class<T> type) {
        try {
            return codec.gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static <T> T fromJson(final String json, final Type type) {
        try {
            return codec.gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static <T> T fromJsonType(final String json, final Type type) {
        // Only delegates, so it has the same null-on-failure behaviour.
        return fromJson(json, type);
    }
}
