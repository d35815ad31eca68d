/*
 * Plugs into ClassAdapterFactory for List so each list value it is given is swapped for an
 * immutable one. A null list becomes an empty list, and a list with a null element is reported as
 * a JsonParseException instead of a NullPointerException.
 */
package tv.velbedex.ums.json;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableList;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;

public final class ListTypeAdapter extends ClassAdapterFactory {
    public ListTypeAdapter() {
        super(List.class);
    }

    private static <T> T immutableList(@Nullable List list) {
        try {
            if (list == null) {
                return (T) Collections.emptyList();
            }
            // ImmutableList.copyOf throws NullPointerException on a null element, and the catch
            // below turns that into a parse error. So JSON [1, null] fails instead of yielding a
            // list with a hole.
            return (T) ImmutableList.copyOf((Iterable) list);
        } catch (NullPointerException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    protected final Object convertValue(@Nullable Object value) {
        return immutableList((List) value);
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        return super.create(gson, type);
    }
}
