/*
 * Parses a JSON string into a date4j DateTime and runs changeTimeZone with Los Angeles as both the
 * source and the target zone. The zone is looked up once, in a static field shared by all
 * instances.
 */
package tv.velbedex.ums.json.date4j;

import java.lang.reflect.Type;
import java.util.TimeZone;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.hirondelle.date4j.DateTime;

public final class DateTimeDeserializer implements JsonDeserializer<Object> {
    private static final TimeZone LOS_ANGELES = TimeZone.getTimeZone("America/Los_Angeles");

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new DateTime(json.getAsString())
            .changeTimeZone(LOS_ANGELES, LOS_ANGELES);
    }
}
