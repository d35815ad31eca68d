/*
 * Builds a Gson JsonArray from varargs elements by passing them on to JsonUtils.
 */
package tv.velbedex.util;

import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonArray;
import tv.velbedex.shadow.com.google.gson.JsonElement;

/**
 * JSON arrays of given elements.
 */
public final class JsonArrays {
    /**
     * Has only static helpers, so it is never instantiated.
     */
    private JsonArrays() {}

    public static JsonArray arrayOf(JsonElement... elements) {
        return JsonUtils.jsonArray(elements);
    }
}
