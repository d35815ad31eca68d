/*
 * Picks the concrete reject class from a JSON object whose single key names the reason. The key is
 * matched to a RejectReason constant by exact name, and its value is parsed as that constant's
 * class. A key with no constant gives an UnknownReject holding the key and the raw value. The
 * codec registers this class for RejectBase.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonParseException;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.ums.InboundUmsMessage;

public class RejectDeserializer implements JsonDeserializer<Object> {
    private static final Logger logger = LoggerFactory.getLogger(RejectDeserializer.class);

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Map<String, JsonElement> reason = context.deserialize(json, new TypeToken<Map<String, JsonElement>>() {
        }.getType());
        // An empty object, or JSON null, names no reason, so parsing fails here.
        if (reason == null || reason.isEmpty()) {
            throw new JsonParseException(String.format(Locale.US, "Could not parse json as Reject: %s", json));
        }
        if (reason.size() > 1) {
            // Extra entries are only logged. Only the first entry the map yields is used below.
            logger.warn("More than one reject in one json: {}", json);
        }
        // Enums.getIfPresent matches names exactly, so "geoLock" finds the geoLock constant and is
        // parsed as GeoLock, while "GeoLock" falls through to UnknownReject.
        Optional<RejectReason> reasonType = Enums.getIfPresent(RejectReason.class, reason.entrySet().iterator().next().getKey());
        JsonElement elem = reason.entrySet().iterator().next().getValue();
        if (reasonType.isPresent()) {
            return context.deserialize(elem, reasonType.get().clazz);
        }
        // An unknown reason still produces a message, keeping the raw value for callers instead of
        // failing the parse.
        return new InboundUmsMessage.UnknownReject(reason.entrySet().iterator().next().getKey(), elem);
    }

    /**
     * Constant names must equal the reason keys as sent, so renaming one breaks matching for that
     * reason. UNKNOWN matches only the literal key "UNKNOWN", which then parses as Reject.
     */
    enum RejectReason {
        passwordLock(InboundUmsMessage.PasswordLock.class),
        nonexistent(InboundUmsMessage.Nonexistent.class),
        cluster(InboundUmsMessage.ClusterReject.class),
        playerSdkLock(InboundUmsMessage.PlayerSdkLock.class),
        invalidApplication(InboundUmsMessage.InvalidApplicationReject.class),
        viewerHourLimitLock(InboundUmsMessage.ViewerHourLimitLock.class),
        hashLock(InboundUmsMessage.HashLock.class),
        referrerLock(InboundUmsMessage.ReferrerLock.class),
        geoLock(InboundUmsMessage.GeoLock.class),
        multicastProxy(InboundUmsMessage.MulticastProxyReject.class),
        UNKNOWN(InboundUmsMessage.Reject.class);
        
        final Class<? extends InboundUmsMessage.RejectBase> clazz;

        private RejectReason(Class<? extends InboundUmsMessage.RejectBase> clazz) {
            this.clazz = clazz;
        }
    }
}
