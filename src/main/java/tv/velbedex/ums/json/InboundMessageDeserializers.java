/*
 * Gson deserializers for three inbound stream-access messages. Each one takes the message's "data"
 * object via dataObject, reads named string fields from it through the context, and builds the
 * matching InboundUmsMessage value.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;
import tv.velbedex.ums.InboundUmsMessage;

final class InboundMessageDeserializers {
	static final class StreamAccessInsertDeserializer implements JsonDeserializer<InboundUmsMessage.StreamAccessInsert> {
		@Override
		public final InboundUmsMessage.StreamAccessInsert deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Expects a message shaped like {"data":{"path":...}}; only path is read, and other
			// keys are ignored.
			JsonObject data = dataObject(json);
            // Deserializing through the context rather than getAsString lets any String adapter
            // registered on the Gson instance take part.
            final String path = context.deserialize(data.get("path"), String.class);
            return new InboundUmsMessage.StreamAccessInsert(path);
		}
	}

    static final class StreamAccessDirectDeserializer implements JsonDeserializer<InboundUmsMessage.StreamAccessDirect> {
        @Override
        public final InboundUmsMessage.StreamAccessDirect deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject data = dataObject(json);
            // Reads two fields, provider and url, from {"data":{"provider":...,"url":...}} and
            // passes them to the constructor in that order.
            final String provider = context.deserialize(data.get("provider"), String.class);
            final String url = context.deserialize(data.get("url"), String.class);
            return new InboundUmsMessage.StreamAccessDirect(provider, url);
        }
    }

    static final class StreamAccessAppendDeserializer implements JsonDeserializer<InboundUmsMessage.StreamAccessAppend> {
        @Override
        public final InboundUmsMessage.StreamAccessAppend deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            final JsonObject data = dataObject(json);
            // Same shape as the direct message, but with parameter in place of provider; the
            // values are passed as parameter, then url.
            final String parameter = context.deserialize(data.get("parameter"), String.class);
            final String url = context.deserialize(data.get("url"), String.class);
            return new InboundUmsMessage.StreamAccessAppend(parameter, url);
        }
    }

	/**
	 * Gson's getAsJsonObject throws IllegalStateException when json is not an object. The "data"
	 * member is cast to JsonObject, so a non-object value throws ClassCastException, and a missing
	 * one makes this return null.
	 */
	static JsonObject dataObject(JsonElement json) {
		return json.getAsJsonObject().getAsJsonObject("data");
	}
}
