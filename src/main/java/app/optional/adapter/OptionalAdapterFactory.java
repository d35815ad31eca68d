/*
 * Lets Gson read and write Guava Optional values by delegating to the adapter for the wrapped
 * type. The factory claims only types whose raw class is Optional or a subtype of it, and returns
 * null for all others so Gson moves on to its other factories. The nested adapter unwraps the
 * value on write and wraps it again on read.
 */
package app.optional.adapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.common.base.Optional;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.TypeAdapterFactory;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.shadow.com.google.gson.stream.JsonReader;
import tv.velbedex.shadow.com.google.gson.stream.JsonWriter;

public final class OptionalAdapterFactory implements TypeAdapterFactory {

    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
        return Optional.class.isAssignableFrom(typeToken.getRawType()) ?
                new OptionalAdapter<T>(gson, typeToken) :
                null;
    }

    /**
     * @param <T> The wrapped type.
     */
    static final class OptionalAdapter<T> extends TypeAdapter<T> {
        private final Gson gson;
        private final Type elementType;

        public OptionalAdapter(final Gson gson, final TypeToken<T> typeToken) {
            this.gson = gson;
            // The token must be parameterized: for Optional<String>, the first type argument
            // String becomes the element type. A raw Optional token has no ParameterizedType, so
            // this cast fails when the adapter is created.
            this.elementType = ((ParameterizedType) typeToken.getType()).getActualTypeArguments()[0];
        }

        @Override
        public final void write(final JsonWriter out, final T value) {
            final Optional<?> opt = (Optional<?>) value;
            // An absent value, or a null Optional, is written as whatever the element adapter
            // writes for null, normally JSON null.
            this.gson.toJson(opt != null && opt.isPresent() ? opt.get() : null, this.elementType, out);
        }

        @Override
        public final T read(final JsonReader in) {
            // Whatever the element adapter returns for JSON null, normally null, becomes
            // Optional.absent(). Any other value becomes a present Optional, which is then cast
            // unchecked to T.
            return (T) Optional.fromNullable(this.gson.fromJson(in, this.elementType));
        }
    }
}
