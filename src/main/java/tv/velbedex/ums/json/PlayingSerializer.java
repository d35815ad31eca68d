/*
 * Writes a Playing message as JsonArrays.arrayOf over one boolean element, the playing flag, so
 * playing true gives true as the only entry. The codec then places this element as args of an
 * envelope whose cmd is "playing".
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;

import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;
import tv.velbedex.shadow.com.google.gson.JsonSerializationContext;
import tv.velbedex.shadow.com.google.gson.JsonSerializer;
import tv.velbedex.ums.OutboundUmsMessage;
import tv.velbedex.util.JsonArrays;

final class PlayingSerializer implements JsonSerializer<OutboundUmsMessage.Playing> {
    PlayingSerializer() {
    }

    @Override
    public final JsonElement serialize(OutboundUmsMessage.Playing src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonArrays.arrayOf(new JsonElement[]{new JsonPrimitive(Boolean.valueOf(src.playing))});
    }
}
