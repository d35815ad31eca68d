/*
 * Reads ModuleInfo implementations by handing the JSON to the single public constructor of the
 * requested class. create checks that the class is a concrete ModuleInfo type with exactly one
 * one-argument public constructor, and takes that parameter's generic type. The adapter then
 * parses the JSON as that type and calls the constructor with the result. Writing is not
 * supported.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.Locale;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.TypeAdapterFactory;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.shadow.com.google.gson.stream.JsonReader;
import tv.velbedex.shadow.com.google.gson.stream.JsonWriter;
import tv.velbedex.ums.InboundUmsMessage;

final class ModuleInfoTypeAdapterFactory implements TypeAdapterFactory {
    ModuleInfoTypeAdapterFactory() {
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Null tells Gson this factory does not handle the type.
        if (!InboundUmsMessage.ModuleInfo.class.isAssignableFrom(rawType)) {
            return null;
        }
        // The ModuleInfo type itself offers no constructor to call, so asking for it fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(!Objects.equal(rawType, InboundUmsMessage.ModuleInfo.class), "Parsing as ModuleInfo is not possible. You must choose a class which implements ModuleInfo.");
        // getConstructors lists public constructors only, so a class with one public constructor
        // and several private ones still passes.
        Constructor<?>[] constructors = rawType.getConstructors();
        Preconditions.checkArgument(constructors.length == 1 && constructors[0].getGenericParameterTypes().length == 1, rawType.getName() + " must have exactly one constructor with exactly one parameter.");
        Constructor<?> factoryMethod = constructors[0];
        // The generic parameter type is used so that, for example, a constructor taking
        // Map<String, String> gets a map of strings parsed from the JSON, not a raw map.
        Type elementType = factoryMethod.getGenericParameterTypes()[0];
        return new ConstructorBackedAdapter<>(gson, elementType, factoryMethod);
    }

    static final class ConstructorBackedAdapter<T> extends TypeAdapter<T> {
        private final Constructor<?> constructor;
        private final Type elementType;
        private final Gson gson;

        public ConstructorBackedAdapter(Gson gson, Type elementType, Constructor<?> constructor) {
            this.gson = gson;
            this.elementType = elementType;
            this.constructor = constructor;
        }

        @Override
        public final T read(JsonReader in) {
            // Parsing goes through the whole Gson, so any adapters registered on it, such as the
            // codec's List, Set and Map ones, shape the constructor argument.
            Object instance = this.gson.fromJson(in, this.elementType);
            return (T) instantiate(this.constructor, instance);
        }

        @Override
        public final void write(JsonWriter writer, T t) {
            throw new UnsupportedOperationException();
        }

        private static <U> U instantiate(Constructor<U> constructor, Object... params) {
            try {
                return constructor.newInstance(params);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // A constructor that cannot be called, or that throws, is treated as a broken
                // class rather than bad input, so it surfaces as an AssertionError wrapping the
                // cause.
                throw new AssertionError(String.format(Locale.US, "Unable to use constructor: %s", constructor), e);
            }
        }
    }
}
