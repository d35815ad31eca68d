package tv.velbedex.json;

import com.google.common.base.Function;

import tv.velbedex.shadow.com.google.gson.JsonArray;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;

/**
 * A mapper of JSON that works by the element's kind: an object, an array or a string each go to
 * their own method, which by default returns the element as it is.
 */
public abstract class JsonTransformer implements Function<JsonElement, JsonElement> {

    @Override
    public final JsonElement apply(JsonElement json) {
        if (json == null) {
            return null;
        } else if (json.isJsonObject()) {
            return transformObject(json.getAsJsonObject());
        } else if (json.isJsonArray()) {
            return transformArray(json.getAsJsonArray());
        } else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return transformString(json.getAsString());
        }
        return json;
    }

    protected JsonElement transformObject(JsonObject json) {
        return json;
    }

    protected JsonElement transformArray(JsonArray json) {
        return json;
    }

    protected JsonElement transformString(String json) {
        return new JsonPrimitive(json);
    }
}
