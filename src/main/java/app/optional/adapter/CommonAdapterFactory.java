package app.optional.adapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.google.common.base.Optional;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.TypeAdapterFactory;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.shadow.com.google.gson.stream.JsonReader;
import tv.velbedex.shadow.com.google.gson.stream.JsonWriter;

/**
 * For the classes marked with TypeMarker: an Optional field that the JSON leaves out reads as
 * absent, never null.
 */
public final class CommonAdapterFactory implements TypeAdapterFactory {

    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
        if (!typeToken.getRawType().isAnnotationPresent(TypeMarker.class)) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
        return new TypeAdapter<T>() {
            @Override
            public void write(final JsonWriter out, final T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(final JsonReader in) throws IOException {
                final T value = delegate.read(in);
                if (value != null) {
                    absentForMissing(value);
                }
                return value;
            }
        };
    }

    private static void absentForMissing(final Object value) {
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.getType() == Optional.class && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        if (field.get(value) == null) {
                            field.set(value, Optional.absent());
                        }
                    } catch (IllegalAccessException e) {
                        throw new JsonParseException(e);
                    }
                }
            }
        }
    }
}
