/*
 * Plugs into ClassAdapterFactory for Map so each map value it is given is swapped for an immutable
 * one. A null map becomes an empty map, and null keys or values are reported as a
 * JsonParseException.
 */
package tv.velbedex.ums.json;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMap;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;

public final class MapTypeAdapter extends ClassAdapterFactory {
    public MapTypeAdapter() {
        super(Map.class);
    }

    private static <T> T immutableMap(@Nullable Map map) {
        try {
            if (map == null) {
                return (T) Collections.emptyMap();
            }
            // ImmutableMap.copyOf rejects null keys and values with NullPointerException, which is
            // rethrown as JsonParseException, so {"a": null} fails rather than keeping a null
            // entry. The source map's entry order is kept.
            return (T) ImmutableMap.copyOf(map);
        } catch (NullPointerException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    protected final Object convertValue(@Nullable Object value) {
        return immutableMap((Map) value);
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        return super.create(gson, type);
    }
}
