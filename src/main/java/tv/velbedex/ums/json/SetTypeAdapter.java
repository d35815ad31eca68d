/*
 * Plugs into ClassAdapterFactory for Set so each set value it is given is swapped for an immutable
 * one. A null set becomes the empty ImmutableSet, and a null element is reported as a
 * JsonParseException.
 */
package tv.velbedex.ums.json;

import java.util.Set;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableSet;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;

public final class SetTypeAdapter extends ClassAdapterFactory {
    public SetTypeAdapter() {
        super(Set.class);
    }

    private static <T> T immutableSet(@Nullable Set set) {
        try {
            if (set == null) {
                return (T) ImmutableSet.of();
            }
            // ImmutableSet.copyOf keeps the source set's iteration order and throws
            // NullPointerException on a null element, which the catch turns into a parse error.
            return (T) ImmutableSet.copyOf(set);
        } catch (NullPointerException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    protected final Object convertValue(@Nullable Object value) {
        return immutableSet((Set) value);
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        return super.create(gson, type);
    }
}
