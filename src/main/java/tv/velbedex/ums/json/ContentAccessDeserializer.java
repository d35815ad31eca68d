/*
 * Builds a ContentAccess from an object holding an accessMode and an accessList, choosing the
 * list's element type from the mode. The mode is read first because the list cannot be typed until
 * it is known.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.ums.InboundUmsMessage;

public final class ContentAccessDeserializer implements JsonDeserializer<InboundUmsMessage.ContentAccess> {
    @Override
    public final InboundUmsMessage.ContentAccess deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List list;
        JsonObject content = json.getAsJsonObject();
        InboundUmsMessage.AccessMode mode = (InboundUmsMessage.AccessMode) context.deserialize(content.get("accessMode"), InboundUmsMessage.AccessMode.class);
        TypeToken listType;
        // A missing accessMode leaves mode null, and switching on null throws
        // NullPointerException.
        switch (mode) {
            case DIRECT:
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // List<StreamAccessDirect> rather than a list of raw maps. For example, accessMode
                // DIRECT makes every accessList entry a StreamAccessDirect.
                listType = new TypeToken<List<InboundUmsMessage.StreamAccessDirect>>() {
                };
                break;
            case INSERT:
                listType = new TypeToken<List<InboundUmsMessage.StreamAccessInsert>>() {
                };
                break;
            case APPEND:
                listType = new TypeToken<List<InboundUmsMessage.StreamAccessAppend>>() {
                };
                break;
            default:
                // Any mode other than the three above is rejected with its name in the message.
                throw new IllegalStateException(String.format(Locale.US, "AccessMode: %s is not supported currently.", mode.name()));
        }
        list = (List) context.deserialize(content.get("accessList"), listType.getType());
        return new InboundUmsMessage.ContentAccess(list, mode);
    }
}
