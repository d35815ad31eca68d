/*
 * Exercises CdnSelector and StreamSelector directly on moduleInfo messages parsed from the shared
 * MODULE_INFO template. The CDN selector answers Initializing until configured, then hands out the
 * sites in order as each is marked failed, and ends with Exhausted. The stream selector either
 * appends the chosen server to the stream URL as a query parameter or, in direct mode, hands out
 * the listed URLs one after another.
 */
package tv.velbedex.player.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tv.velbedex.player.internal.streamselect.CdnSelector;
import tv.velbedex.player.internal.streamselect.CdnSelectorResult;
import tv.velbedex.player.internal.streamselect.CdnSelectorResultReason;
import tv.velbedex.player.internal.streamselect.QueueingLocationTracker;
import tv.velbedex.ums.InboundUmsMessage;
import tv.velbedex.ums.ModuleInfoType;
import tv.velbedex.ums.json.UmsMessageCodec;
import tv.velbedex.ums.json.UmsMessageCodecTest;

/** The CDN server and the stream chosen from the modules, and what happens when they fail. */
public class StreamChoiceTest {

    /**
     * For DIRECT, the access mode is switched and the single server entry is replaced by two
     * provider entries, the second with 2 appended to the URL.
     */
    static InboundUmsMessage.ModuleInfoUpdate modules(String streamUrl, String accessMode) {
        String json = UmsMessageCodecTest.MODULE_INFO.replace("STREAM_URL", streamUrl).replace("LOGO_URL", "http://l.example/l.png");
        if (accessMode.equals("DIRECT")) {
            json = json.replace("\"accessMode\":\"APPEND\"", "\"accessMode\":\"DIRECT\"")
                    .replace("{\"data\":{\"parameter\":\"server\",\"url\":\"" + streamUrl + "\"}}",
                            "{\"data\":{\"provider\":\"p\",\"url\":\"" + streamUrl + "\"}},{\"data\":{\"provider\":\"p\",\"url\":\"" + streamUrl + "2\"}}");
        }
        return (InboundUmsMessage.ModuleInfoUpdate) new UmsMessageCodec().parse(json).right();
    }

    @Test
    public void serversAreChosenInOrderFailedOnesSkippedUntilNoneIsLeft() {
        InboundUmsMessage.ModuleInfoUpdate update = modules("http://edge.example/playlist.m3u8", "APPEND");
        CdnSelector cdns = new CdnSelector(new QueueingLocationTracker());
        // Before any config, selection answers Initializing rather than failing.
        assertEquals(CdnSelectorResultReason.Initializing, cdns.selectCdn().reason);
        cdns.updateConfig((InboundUmsMessage.CdnConfigModule) update.moduleInfo.get(ModuleInfoType.CDN_CONFIG));

        StreamSelector streams = new StreamSelector();
        assertTrue(streams.needsNewStream());
        streams.updateFromModule((InboundUmsMessage.StreamModule) update.moduleInfo.get(ModuleInfoType.STREAM));
        assertFalse(streams.isDirectAccess());

        CdnSelectorResult first = cdns.selectCdn();
        assertEquals(CdnSelectorResultReason.Selected, first.reason);
        StreamHolder stream = streams.selectStream(first.server);
        // The server is appended URL-encoded as the server parameter, so first.example/live
        // becomes first.example%2Flive; the .m3u8 path yields HLS.
        assertEquals("http://edge.example/playlist.m3u8?server=first.example%2Flive", stream.url);
        assertEquals(StreamHolder.StreamType.HLS, stream.type);
        assertFalse(streams.needsNewStream());

        // Marking the first site failed moves selection to second.example; marking that one as
        // well leaves no site.
        cdns.markServerFailed(first.server);
        CdnSelectorResult second = cdns.selectCdn();
        assertEquals("second.example", second.server.cdnServer.host);
        cdns.markServerFailed(second.server);
        assertEquals(CdnSelectorResultReason.Exhausted, cdns.selectCdn().reason);

        // A module with a different stream URL makes the selector ask for a new stream again.
        streams.updateFromModule((InboundUmsMessage.StreamModule) modules("http://other.example/v.mp4", "APPEND")
                .moduleInfo.get(ModuleInfoType.STREAM));
        assertTrue(streams.needsNewStream());
    }

    @Test
    public void directAccessHandsOutTheNextUrlOnceOneIsUsed() {
        StreamSelector streams = new StreamSelector();
        streams.updateFromModule((InboundUmsMessage.StreamModule) modules("http://edge.example/a.mp4", "DIRECT")
                .moduleInfo.get(ModuleInfoType.STREAM));
        assertTrue(streams.isDirectAccess());
        StreamHolder first = streams.selectStream(null);
        assertEquals("http://edge.example/a.mp4", first.url);
        // Binding the first URL marks it as used, so the next selection gives the second entry,
        // a.mp4 with 2 appended.
        streams.bindStream(first);
        assertEquals("http://edge.example/a.mp42", streams.selectStream(null).url);
    }
}
