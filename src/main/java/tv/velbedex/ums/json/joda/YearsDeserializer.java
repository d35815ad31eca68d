/*
 * Reads a JSON integer and wraps it as a Joda Years period, so 3 becomes a span of three years;
 * getAsInt also accepts a numeric string such as "3".
 */
package tv.velbedex.ums.json.joda;

import java.lang.reflect.Type;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.org.joda.time.Years;

public final class YearsDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return Years.years(json.getAsInt());
    }
}
