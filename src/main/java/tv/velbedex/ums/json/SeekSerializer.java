/*
 * Serializes a seek request as a two-element JSON array, start first and end second; for example,
 * fromSeconds 10 and toSeconds 25 become [10,25].
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;

import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;
import tv.velbedex.shadow.com.google.gson.JsonSerializationContext;
import tv.velbedex.shadow.com.google.gson.JsonSerializer;
import tv.velbedex.ums.OutboundUmsMessage;

final class SeekSerializer implements JsonSerializer<OutboundUmsMessage.Seek> {
	@Override
	public final JsonElement serialize(OutboundUmsMessage.Seek src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonUtils.jsonArray(
			new JsonPrimitive(src.fromSeconds),
			new JsonPrimitive(src.toSeconds)
		);
	}
}
