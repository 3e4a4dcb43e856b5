/*
 * Converts between objects and JSON through one shared Gson instance, which Gson allows because
 * its instances are thread-safe. Every toObject overload turns Gson's JsonParseException into an
 * IOException, so callers handle malformed text the same way as a failed read. The
 * String-and-Class overload delegates to the Type overload, which also accepts generic types.
 */
package jp.co.cyberagent.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

/**
 * JSON conversion through Gson. Malformed JSON is reported as an {@link IOException}.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T toObject(String json, Class<T> type) throws IOException {
        return toObject(json, (Type) type);
    }

    public static <T> T toObject(String json, Type type) throws IOException {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    public static <T> T toObject(Reader reader, Class<T> type) throws IOException {
        try {
            return GSON.fromJson(reader, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
