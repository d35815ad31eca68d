/*
 * Serializes a stats message as a one-element JSON array holding statObject. Going through the
 * context lets adapters registered for statObject's type shape the inner value, so an object
 * becomes [{...}].
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;

import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonSerializationContext;
import tv.velbedex.shadow.com.google.gson.JsonSerializer;
import tv.velbedex.ums.OutboundUmsMessage;

final class StatsSerializer implements JsonSerializer<OutboundUmsMessage.Stats> {
	@Override
	public final JsonElement serialize(OutboundUmsMessage.Stats src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonUtils.jsonArray(
			context.serialize(src.statObject)
		);
	}
}
