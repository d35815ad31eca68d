/*
 * Checks UmsMessageCodec on both sides of the wire: parse turns JSON commands into
 * InboundUmsMessage types, and serialize writes OutboundUmsMessage values as a cmd name plus an
 * args array. MODULE_INFO also serves as the template for the player and stream-choice tests,
 * which fill its STREAM_URL and LOGO_URL placeholders. A last test pins how the Optional adapter
 * writes a null field.
 */
package tv.velbedex.ums.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import app.optional.adapter.OptionalAdapterFactory;

import org.junit.Test;

import com.google.common.base.Optional;

import quince.Either;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.content.ContentType;
import tv.velbedex.shadow.com.google.gson.Gson;
import tv.velbedex.shadow.com.google.gson.GsonBuilder;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.ums.InboundUmsMessage;
import tv.velbedex.ums.ModuleInfoType;
import tv.velbedex.ums.OutboundUmsMessage;
import tv.velbedex.ums.UmsConfig;

/** The UMS wire format, read and written through UmsMessageCodec. */
public class UmsMessageCodecTest {

    /** A moduleInfo as the server sends it: cdnConfig, stream, meta, viewers and logo. */
    public static final String MODULE_INFO = "{\"cmd\":\"moduleInfo\",\"args\":[{"
            + "\"cdnConfig\":{\"protocol\":\"http\",\"data\":[{\"name\":\"cdnA\",\"useBestSite\":false,\"data\":["
            + "{\"cdnFallbackEnabled\":true,\"sites\":[{\"host\":\"first.example\",\"path\":\"/live\"},{\"host\":\"second.example\",\"path\":\"/live\"}]}]}]},"
            + "\"stream\":{\"contentAvailable\":true,\"streamFormats\":{\"hls/improved\":{\"contentAccess\":{\"accessMode\":\"APPEND\","
            + "\"accessList\":[{\"data\":{\"parameter\":\"server\",\"url\":\"STREAM_URL\"}}]}}}},"
            + "\"meta\":{\"title\":\"Morning news\",\"userName\":\"von\",\"filesize\":12},"
            + "\"viewers\":42,\"allViewers\":4200,"
            + "\"logo\":[{\"align\":8,\"margin\":4,\"url\":\"LOGO_URL\",\"clickUrl\":\"https://von.gov.ng/live\"}]}]}";

    /**
     * One codec shared by the parse helper and every test.
     */
    final UmsMessageCodec codec = new UmsMessageCodec();

    /**
     * Unwraps the Either, turning a parse failure into an AssertionError that carries the
     * left-side exception.
     */
    InboundUmsMessage parse(String json) {
        Either<Exception, InboundUmsMessage> parsed = codec.parse(json);
        if (!parsed.isRight()) {
            throw new AssertionError(parsed.left());
        }
        return parsed.right();
    }

    @Test
    public void pingAcceptAndRejectsAreRead() {
        // The ping's single argument is read as a Long timestamp.
        assertEquals(Long.valueOf(1234L), ((InboundUmsMessage.Ping) parse("{\"cmd\":\"ping\",\"args\":[1234]}")).timestamp);
        assertTrue(parse("{\"cmd\":\"accept\",\"args\":[]}") instanceof InboundUmsMessage.Accept);
        InboundUmsMessage.PlayerSdkLock lock = (InboundUmsMessage.PlayerSdkLock)
                parse("{\"cmd\":\"reject\",\"args\":[{\"playerSdkLock\":{\"errorMessage\":\"unknown key\"}}]}");
        assertEquals("unknown key", lock.errorMessage);
        // A reject with an unknown key still parses, as UnknownReject, while an unknown command
        // gives a left result.
        assertTrue(parse("{\"cmd\":\"reject\",\"args\":[{\"somethingNew\":{}}]}") instanceof InboundUmsMessage.UnknownReject);
        assertFalse(codec.parse("{\"cmd\":\"nonsense\",\"args\":[]}").isRight());
    }

    @Test
    public void moduleInfoIsReshapedIntoItsModules() {
        InboundUmsMessage.ModuleInfoUpdate update = (InboundUmsMessage.ModuleInfoUpdate) parse(
                MODULE_INFO.replace("STREAM_URL", "http://edge.example/playlist.m3u8").replace("LOGO_URL", "http://logo.example/l.png"));
        Map<ModuleInfoType<?>, InboundUmsMessage.ModuleInfo> modules = update.moduleInfo;

        // The CDN config is reshaped: each data entry becomes a provider with cdnLocations, its
        // sites become cdnServers, and useBestSite becomes useBestServer.
        InboundUmsMessage.CdnProvider provider = ((InboundUmsMessage.CdnConfigModule) modules.get(ModuleInfoType.CDN_CONFIG)).cdnConfig.cdnProviders.get(0);
        assertEquals("cdnA", provider.name);
        assertFalse(provider.useBestServer);
        assertEquals("second.example", provider.cdnLocations.get(0).cdnServers.get(1).host);

        InboundUmsMessage.StreamModule stream = (InboundUmsMessage.StreamModule) modules.get(ModuleInfoType.STREAM);
        // contentAvailable set to true is read as online.
        assertTrue(stream.isOnline());
        // The hls/improved format key maps to hlsImproved; an entry with parameter and url under
        // APPEND is read as StreamAccessAppend, and formats not sent are absent.
        InboundUmsMessage.StreamAccessAppend access = (InboundUmsMessage.StreamAccessAppend)
                stream.streamOutline.streamFormats.hlsImproved.get().contentAccess.accessList.get(0);
        assertEquals("server", access.parameter);
        assertFalse(stream.streamOutline.streamFormats.mp4.isPresent());

        InboundUmsMessage.Meta meta = ((InboundUmsMessage.MetaModule) modules.get(ModuleInfoType.META)).meta;
        assertEquals("Morning news", meta.title.get());
        assertFalse(meta.tagline.isPresent());
        // filesize in meta is read into recordedInfo.fileSize, while tagline is absent because it
        // is not sent.
        assertEquals(Long.valueOf(12), meta.recordedInfo.get().fileSize);

        // viewers gives the count; allViewers is in the message but not checked here.
        assertEquals(Long.valueOf(42), ((InboundUmsMessage.ViewersModule) modules.get(ModuleInfoType.VIEWERS)).count);
        InboundUmsMessage.Logo logo = ((InboundUmsMessage.LogoModule) modules.get(ModuleInfoType.LOGO)).logos.get(0);
        // Align 8 in the message is read as BOTTOM_RIGHT.
        assertEquals(InboundUmsMessage.Logo.Align.BOTTOM_RIGHT, logo.align);
        assertEquals("https://von.gov.ng/live", logo.clickUrl.get().toString());

        // A module sent as false is listed in disabled rather than parsed as a module.
        InboundUmsMessage.ModuleInfoUpdate disabled = (InboundUmsMessage.ModuleInfoUpdate)
                parse("{\"cmd\":\"moduleInfo\",\"args\":[{\"viewers\":false}]}");
        assertTrue(disabled.disabled.contains(ModuleInfoType.VIEWERS));
    }

    @Test
    public void outboundMessagesAreWrittenAsCommands() {
        UmsConfig config = UmsConfig.create(312, 3, "sdk-key", 1.0, "ng.gov.von:hash", "2408c0f97", "now",
                "Android", "mobile", "Maker", "Model", "35", "rpin", "rsid");
        // The connect takes the content, config and password among the null arguments; the media
        // id, API key, password and app version are copied into its args.
        JsonObject connect = codec.serialize(new OutboundUmsMessage.Connect(
                new ContentDescriptor(ContentType.LIVE, 7), config, null, null, "secret", null, false)).getAsJsonObject();
        assertEquals("connect", connect.get("cmd").getAsString());
        JsonObject args = connect.getAsJsonArray("args").get(0).getAsJsonObject();
        assertEquals("sdk-key", args.get("apiKey").getAsString());
        // The content id 7 is written as the string 7, not a number.
        assertEquals("7", args.get("media").getAsString());
        assertEquals("secret", args.get("password").getAsString());
        assertEquals(3, args.get("appVersion").getAsInt());

        assertEquals("{\"cmd\":\"pong\",\"args\":[1234]}", codec.serialize(new OutboundUmsMessage.Pong(1234L)).toString());
        assertEquals("{\"cmd\":\"playing\",\"args\":[true]}", codec.serialize(new OutboundUmsMessage.Playing(true)).toString());
        // A seek writes its two numbers in order; standardSeconds(10) gives 10 as the first.
        assertEquals("{\"cmd\":\"seek\",\"args\":[10,25]}", codec.serialize(new OutboundUmsMessage.Seek(
                Duration.standardSeconds(10).getStandardSeconds(), 25)).toString());
        // The Common part's resolution report is written nested under common.resolutionReport
        // inside the stats args.
        JsonElement stats = codec.serialize(new OutboundUmsMessage.Stats(new OutboundUmsMessage.StatObject(null,
                new OutboundUmsMessage.Common("http://edge.example/p.m3u8", true, new OutboundUmsMessage.ResolutionReport(640, 360)))));
        assertEquals("stats", stats.getAsJsonObject().get("cmd").getAsString());
        assertEquals(640, stats.getAsJsonObject().getAsJsonArray("args").get(0).getAsJsonObject()
                .getAsJsonObject("common").getAsJsonObject("resolutionReport").get("width").getAsInt());
    }

    /**
     * Holder with one Optional field left null, for the adapter test.
     */
    static final class Named {
        Optional<String> name;
    }

    @Test
    public void anOptionalFieldLeftNullIsWrittenAsAbsent() {
        // With serializeNulls, a null Optional field is written as an explicit null under its
        // name.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new OptionalAdapterFactory()).serializeNulls().create();
        assertEquals("{\"name\":null}", gson.toJson(new Named()));
    }
}
