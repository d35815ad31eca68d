/*
 * Turns an envelope of cmd plus args into the matching InboundUmsMessage subtype. The envelope is
 * read first and its cmd picks a class from a fixed table. Only args is then parsed as that class
 * through the context, so the adapter registered for each subtype takes over.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableMap;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.ums.InboundUmsMessage;

class InboundMessageDeserializer implements JsonDeserializer<InboundUmsMessage> {
    private static final Logger logger = LoggerFactory.getLogger(InboundMessageDeserializer.class);
    /**
     * Four commands are known. "reject" goes to RejectBase so the reject deserializer registered
     * for it can pick the concrete reason.
     */
    private final Map<String, Class<? extends InboundUmsMessage>> messageTypes = new ImmutableMap.Builder<String, Class<? extends InboundUmsMessage>>().put("ping", InboundUmsMessage.Ping.class).put("accept", InboundUmsMessage.Accept.class).put("reject", InboundUmsMessage.RejectBase.class).put("moduleInfo", InboundUmsMessage.ModuleInfoUpdate.class).build();

    InboundMessageDeserializer() {
    }

    @Override
    public final InboundUmsMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        UmsMessageEnvelope message = (UmsMessageEnvelope) context.deserialize(json, UmsMessageEnvelope.class);
        Class<? extends InboundUmsMessage> match = (Class) this.messageTypes.get(message.cmd);
        InboundUmsMessage result = match == null ? null : (InboundUmsMessage) context.deserialize(message.args, match);
        // An unknown cmd, or args that parse to null, both end in a JsonParseException naming the
        // class tried (null for an unknown cmd) and the full json.
        if (result == null) {
            throw new JsonParseException(String.format(Locale.US, "Could not parse json as InboundUmsMessage (%s): %s", match, json));
        }
        return result;
    }
}
