package galbetia.matrix.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads one member of a JSON object reply.
 */
public class GsonUtil {
    private static JsonElement member(String json, String key) {
        JsonElement element = JsonParser.parseString(json).getAsJsonObject().get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    /**
     * @return the member as text, or null when it is missing
     */
    public static String parseString(String json, String key) {
        JsonElement element = member(json, key);
        return element != null ? element.getAsString() : null;
    }

    /**
     * @return the member, false when it is missing
     */
    public static boolean parseBoolean(String json, String key) {
        JsonElement element = member(json, key);
        return element != null && element.getAsBoolean();
    }

    public static <T> List<T> parseList(String json, String key, TypeToken<List<T>> typeToken) {
        return parseElement(json, key, typeToken);
    }

    public static <T> T parseElement(String json, String key, TypeToken<T> typeToken) {
        return new Gson().fromJson(member(json, key), typeToken.getType());
    }
}
