/*
 * Reads a JSON number as seconds with a fractional part and returns a Joda Duration in whole
 * milliseconds.
 */
package tv.velbedex.ums.json.joda;

import java.lang.reflect.Type;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.org.joda.time.Duration;

public final class DurationDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final float secondsPlusMillis = json.getAsFloat();
        // Multiplying by 1000 and then casting truncates toward zero: 2.75 gives 2750 ms, and
        // 0.0005 gives 0 ms.
        return Duration.millis((long)(secondsPlusMillis * 1000));
    }
}
