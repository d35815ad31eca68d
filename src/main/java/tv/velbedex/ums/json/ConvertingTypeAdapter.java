/*
 * Adapter that leaves writing to the delegate unchanged and, on reading, hands the delegate's
 * result to the factory's convertValue, so conversion applies only in the read direction.
 */
package tv.velbedex.ums.json;

import java.io.IOException;

import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.stream.JsonReader;
import tv.velbedex.shadow.com.google.gson.stream.JsonWriter;

final class ConvertingTypeAdapter extends TypeAdapter {
    private ClassAdapterFactory factory;
    private TypeAdapter delegate;

    ConvertingTypeAdapter(ClassAdapterFactory factory, TypeAdapter fDelegate) {
        this.factory = factory;
        delegate = fDelegate;
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        delegate.write(out, value);
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        // A null read by the delegate still reaches convertValue, which must accept it.
        return factory.convertValue(delegate.read(in));
    }
}
