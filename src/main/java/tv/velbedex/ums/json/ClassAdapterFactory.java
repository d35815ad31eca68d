/*
 * Gson factory that claims every type assignable to a fixed class. It reads values with the
 * adapter Gson would otherwise use for that type, then passes each result through the subclass's
 * convertValue. Writing goes through ConvertingTypeAdapter unchanged.
 */
package tv.velbedex.ums.json;

import javax.annotation.Nullable;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.TypeAdapterFactory;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;

/**
 * Converter factory for the fields with specified type.
 * Base class for various converters.
 */
abstract class ClassAdapterFactory<T> implements TypeAdapterFactory {
	private final Class<T> clazz;

	ClassAdapterFactory(Class<T> clazz) {
		this.clazz = clazz;
	}

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
        if (clazz.isAssignableFrom(type.getRawType())) {
            // Passing this makes Gson skip this factory when choosing the delegate, so the
            // delegate is the ordinary adapter and the lookup does not loop back here.
            final TypeAdapter<R> delegate = gson.getDelegateAdapter(this, type);
            return (TypeAdapter<R>) new ConvertingTypeAdapter(this, delegate);
        }
        // Null tells Gson this factory does not handle the type, so Gson asks the next registered
        // factory.
        return null;
    }

	@Nullable
	protected abstract <R> R convertValue(@Nullable T value);
}
