/*
 * Reads a logo alignment given in JSON as a bare number and maps it to an Align through
 * valueForPosition. A number with no matching Align fails with a JsonParseException that quotes
 * the raw value. An element that is not a number fails earlier, in getAsInt.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;
import java.util.Locale;

import com.google.common.base.Optional;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.ums.InboundUmsMessage;

public final class LogoAlignDeserializer implements JsonDeserializer<InboundUmsMessage.Logo.Align> {
    @Override
    public final InboundUmsMessage.Logo.Align deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Optional<InboundUmsMessage.Logo.Align> align = InboundUmsMessage.Logo.Align.valueForPosition(json.getAsInt());
        if (align.isPresent()) {
            return align.get();
        }
        throw new JsonParseException(String.format(Locale.US, "invalid logo align position: %s", json));
    }
}
