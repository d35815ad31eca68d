/*
 * Parses a JSON string in the year-month-day form with hyphens into a Joda LocalDate. It uses one
 * formatter, built when the deserializer is constructed and reused for every call.
 */
package tv.velbedex.ums.json.joda;

import java.lang.reflect.Type;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.org.joda.time.format.DateTimeFormat;
import tv.velbedex.shadow.org.joda.time.format.DateTimeFormatter;

public final class LocalDateDeserializer implements JsonDeserializer<Object> {
    private final DateTimeFormatter dateFormat;

    public LocalDateDeserializer() {
        this.dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Text that does not match the pattern makes parseLocalDate throw
        // IllegalArgumentException.
        return dateFormat.parseLocalDate(json.getAsString());
    }
}
