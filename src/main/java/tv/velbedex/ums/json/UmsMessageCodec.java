/*
 * Converts between raw UMS JSON text and message objects. parse reads the text and uses the
 * envelope's cmd to pick an optional Transform that reshapes the raw tree. The shared Gson then
 * builds an InboundUmsMessage, whose deserializer dispatches on cmd again, and any failure in that
 * chain is returned as a Left instead of thrown. serialize does the reverse for outbound messages,
 * producing an envelope tree whose cmd comes from the message class name. The parser, Gson and
 * transform table are created once and reused by every call.
 */
package tv.velbedex.ums.json;

import java.io.StringReader;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.optional.adapter.CommonAdapterFactory;
import app.optional.adapter.OptionalAdapterFactory;

import quince.Either;
import com.google.common.collect.ImmutableMap;
import quince.Left;
import quince.Right;

import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.GsonBuilder;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonParser;
import tv.velbedex.shadow.hirondelle.date4j.DateTime;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.shadow.org.joda.time.LocalDate;
import tv.velbedex.shadow.org.joda.time.Years;
import tv.velbedex.ums.InboundUmsMessage;
import tv.velbedex.ums.OutboundUmsMessage;
import tv.velbedex.ums.json.date4j.DateTimeDeserializer;
import tv.velbedex.ums.json.joda.DurationDeserializer;
import tv.velbedex.ums.json.joda.LocalDateDeserializer;
import tv.velbedex.ums.json.joda.YearsDeserializer;
import tv.velbedex.ums.json.transform.ArgsInitTransform;
import tv.velbedex.ums.json.transform.ArgsUnwrapTransform;
import tv.velbedex.ums.json.transform.ManifestTransform;
import tv.velbedex.ums.json.transform.TimestampWrapTransform;
import tv.velbedex.ums.json.transform.Transform;

public class UmsMessageCodec {
    private static final Logger logger = LoggerFactory.getLogger(UmsMessageCodec.class);
    private JsonParser parser = new JsonParser();
    /**
     * All adapters live on this one Gson, so both inbound dispatch (messages, rejects, module
     * info) and outbound payload shapes (Connect, Pong, Playing and others) are resolved here. A
     * new message type needs its adapter added to this chain.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ListTypeAdapter()).registerTypeAdapterFactory(new SetTypeAdapter()).registerTypeAdapterFactory(new MapTypeAdapter()).registerTypeAdapterFactory(new CommonAdapterFactory()).registerTypeAdapterFactory(new OptionalAdapterFactory()).registerTypeAdapterFactory(new UriTypeAdapterFactory()).registerTypeAdapter(InboundUmsMessage.class, new InboundMessageDeserializer()).registerTypeAdapter(InboundUmsMessage.ModuleInfoUpdate.class, new ModuleInfoUpdateDeserializer()).registerTypeAdapterFactory(new ModuleInfoTypeAdapterFactory()).registerTypeAdapter(InboundUmsMessage.RejectBase.class, new RejectDeserializer()).registerTypeAdapter(InboundUmsMessage.ContentAccess.class, new ContentAccessDeserializer()).registerTypeAdapter(InboundUmsMessage.StreamAccessAppend.class, new InboundMessageDeserializers.StreamAccessAppendDeserializer()).registerTypeAdapter(InboundUmsMessage.StreamAccessDirect.class, new InboundMessageDeserializers.StreamAccessDirectDeserializer()).registerTypeAdapter(InboundUmsMessage.StreamAccessInsert.class, new InboundMessageDeserializers.StreamAccessInsertDeserializer()).registerTypeAdapter(InboundUmsMessage.Logo.Align.class, new LogoAlignDeserializer()).registerTypeAdapter(Years.class, new YearsDeserializer()).registerTypeAdapter(LocalDate.class, new LocalDateDeserializer()).registerTypeAdapter(DateTime.class, new DateTimeDeserializer()).registerTypeAdapter(Duration.class, new DurationDeserializer()).registerTypeAdapterFactory(new ConnectTypeAdapterFactory()).registerTypeAdapter(OutboundUmsMessage.Pong.class, new PongSerializer()).registerTypeAdapter(OutboundUmsMessage.Playing.class, new PlayingSerializer()).registerTypeAdapter(OutboundUmsMessage.Stats.class, new StatsSerializer()).registerTypeAdapter(OutboundUmsMessage.Seek.class, new SeekSerializer()).create();
    /**
     * The keys match the four commands InboundMessageDeserializer dispatches on. A command with no
     * entry here is parsed as received.
     */
    private final Map<String, Transform> preParsers = new ImmutableMap.Builder<String, Transform>().put("ping", new TimestampWrapTransform()).put("accept", new ArgsInitTransform()).put("reject", new ArgsUnwrapTransform()).put("moduleInfo", new ManifestTransform()).build();

    public final Either<Exception, InboundUmsMessage> parse(String message) {
        return parseElement(this.parser.parse(new StringReader(message)));
    }

    private Either<Exception, InboundUmsMessage> parseElement(JsonElement el) {
        Either<Exception, InboundUmsMessage> success;
        try {
            Gson customizedGson = this.gson;
            JsonElement elToParse = el;
            // some commands need their raw json reshaped before the real parse
            Transform preParser = this.preParsers.get(((UmsMessageEnvelope) customizedGson.fromJson(el, UmsMessageEnvelope.class)).cmd);
            if (preParser != null) {
                elToParse = preParser.apply(el);
            }
            // The reshaped tree is parsed as InboundUmsMessage, which routes to
            // InboundMessageDeserializer and so reads the envelope a second time.
            success = Right.of((InboundUmsMessage) customizedGson.fromJson(elToParse, InboundUmsMessage.class));
        } catch (Exception e) {
            success = Left.of(e);
        }
        return success;
    }

    public final JsonElement serialize(OutboundUmsMessage message) {
        String type = message.getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
        // The payload first goes through the adapter registered for its class, so Pong, Playing
        // and Connect yield their wrapped form here.
        JsonElement element = this.gson.toJsonTree(message);
        UmsMessageEnvelope envelope = new UmsMessageEnvelope(type, element);
        // The envelope itself is then turned into a tree by the same Gson, giving the final tree
        // that holds cmd and args.
        return this.gson.toJsonTree(envelope);
    }
}
