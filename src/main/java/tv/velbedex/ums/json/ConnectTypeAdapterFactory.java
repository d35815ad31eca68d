/*
 * Serializes outbound Connect messages by wrapping their fields with JsonArrays.arrayOf, and
 * refuses to read them back. create claims Connect and its subtypes and pairs the adapter Gson
 * would otherwise use for Connect with the JsonElement adapter. write turns the value into a tree
 * with the first adapter and emits the wrapped result with the second.
 */
package tv.velbedex.ums.json;

import java.io.IOException;

import javax.annotation.Nullable;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.TypeAdapter;
import tv.velbedex.shadow.com.google.gson.TypeAdapterFactory;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.shadow.com.google.gson.stream.JsonReader;
import tv.velbedex.shadow.com.google.gson.stream.JsonWriter;
import tv.velbedex.ums.OutboundUmsMessage;
import tv.velbedex.util.JsonArrays;

final class ConnectTypeAdapterFactory implements TypeAdapterFactory {
    ConnectTypeAdapterFactory() {
    }

    @Override
    @Nullable
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null for any type not assignable to Connect tells Gson to keep looking in its
        // other factories.
        if (!OutboundUmsMessage.Connect.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the inner adapter does the plain field
        // serialization instead of calling back here again. It is always taken for Connect itself,
        // whatever subtype was requested.
        return (TypeAdapter<T>) new ConnectTypeAdapter(gson.getDelegateAdapter(this, TypeToken.get(OutboundUmsMessage.Connect.class)), gson.getAdapter(JsonElement.class), (byte) 0);
    }

    static final class ConnectTypeAdapter extends TypeAdapter<OutboundUmsMessage.Connect> {
        private TypeAdapter<OutboundUmsMessage.Connect> connectAdapter;
        private final TypeAdapter<JsonElement> envelopeAdapter;

        ConnectTypeAdapter(TypeAdapter connectAdapter, TypeAdapter envelopeAdapter, byte b) {
            this(connectAdapter, envelopeAdapter);
        }

        private ConnectTypeAdapter(TypeAdapter<OutboundUmsMessage.Connect> connectAdapter, TypeAdapter<JsonElement> envelopeAdapter) {
            this.connectAdapter = connectAdapter;
            this.envelopeAdapter = envelopeAdapter;
        }

        @Override
        public final OutboundUmsMessage.Connect read(JsonReader reader) {
            // Connect only flows outward, so reading one is not supported and fails at once.
            throw new UnsupportedOperationException();
        }

        @Override
        public final void write(JsonWriter out, OutboundUmsMessage.Connect value) throws IOException {
            JsonElement args = this.connectAdapter.toJsonTree(value);
            // The plain tree of the message becomes the single element passed to
            // JsonArrays.arrayOf, and that result is what reaches the writer.
            this.envelopeAdapter.write(out, JsonArrays.arrayOf(new JsonElement[]{args}));
        }
    }
}
