package tv.velbedex.json;

import java.util.List;
import java.util.Map;

import com.google.common.base.Function;

import tv.velbedex.shadow.com.google.gson.JsonArray;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;

/**
 * Changes to a JSON tree at a path: a path is a list of elements, each a member's key or every
 * element of an array.
 */
public final class JsonUtils {
    private JsonUtils() {}

    /** One step of a path. */
    public abstract static class PathElement {
        PathElement() {}
    }

    /** The member with this key. */
    public static final class KeyElement extends PathElement {
        final String key;

        KeyElement(String key) {
            this.key = key;
        }
    }

    /** Every element of an array. */
    public static final class AllElements extends PathElement {
        public static final AllElements INSTANCE = new AllElements();

        private AllElements() {}
    }

    public static KeyElement key(String key) {
        return new KeyElement(key);
    }

    /**
     * Applies the mapper to what stands at the path (the root for an empty path); a part of the
     * path that isn't there leaves the tree as it is.
     */
    public static JsonElement transformAt(JsonElement json, List<? extends PathElement> path,
                                          Function<? super JsonElement, ? extends JsonElement> mapper) {
        if (path.isEmpty()) {
            return mapper.apply(json);
        }
        PathElement first = path.get(0);
        List<? extends PathElement> rest = path.subList(1, path.size());
        if (first instanceof KeyElement && json != null && json.isJsonObject()) {
            String key = ((KeyElement) first).key;
            JsonObject object = json.getAsJsonObject();
            if (object.has(key)) {
                object.add(key, transformAt(object.get(key), rest, mapper));
            }
        } else if (first instanceof AllElements && json != null && json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, transformAt(array.get(i), rest, mapper));
            }
        }
        return json;
    }

    /** A copy of the object's members (the members themselves are shared). */
    public static JsonObject copy(JsonObject json) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            copy.add(member.getKey(), member.getValue());
        }
        return copy;
    }

    /** The object with the member under from, if it has one, moved to to. */
    public static JsonObject renameKey(JsonObject json, String from, String to) {
        if (json.has(from)) {
            json.add(to, json.remove(from));
        }
        return json;
    }

    public static JsonArray jsonArray(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }
}
