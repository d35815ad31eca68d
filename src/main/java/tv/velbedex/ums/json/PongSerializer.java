/*
 * Writes a Pong message as JsonArrays.arrayOf over one number element, its timestamp, so timestamp
 * 1500 gives 1500 as the only entry. The codec places this as args under cmd "pong".
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;

import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;
import tv.velbedex.shadow.com.google.gson.JsonSerializationContext;
import tv.velbedex.shadow.com.google.gson.JsonSerializer;
import tv.velbedex.ums.OutboundUmsMessage;
import tv.velbedex.util.JsonArrays;

public final class PongSerializer implements JsonSerializer<OutboundUmsMessage.Pong> {
    @Override
    public final JsonElement serialize(OutboundUmsMessage.Pong src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonArrays.arrayOf(new JsonElement[]{new JsonPrimitive(Long.valueOf(src.timestamp))});
    }
}
