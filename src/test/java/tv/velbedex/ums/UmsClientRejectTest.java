/*
 * Runs a real UmsClient against a local UMS server and checks that a connect with an unknown API
 * key is answered with a PlayerSdkLock reject. The client's listener puts each reject into a
 * queue; the test polls that queue and then inspects what the server received.
 */
package tv.velbedex.ums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.content.ContentType;
import tv.velbedex.geisha.UmsStandIn;

/** A player's UMS session with the stand-in: the connect carries the SDK key and is refused. */
public class UmsClientRejectTest {

    @Test
    public void theConnectIsRefusedAsAPlayerSdkLock() throws Exception {
        // try-with-resources closes the server after the test, whether it passes or fails.
        try (UmsStandIn standIn = new UmsStandIn()) {
            final BlockingQueue<InboundUmsMessage.Reject> rejects = new LinkedBlockingQueue<>();
            UmsConfig config = UmsConfig.create(312, 2, "no-such-key", 1.0, "ng.gov.von:hash", "2408c0f97", "now",
                    "Android", "mobile", "Maker", "Model", "35", "rpin", "rsid");
            UmsClient client = new UmsClientFactory("VON/1.0 (Android/35) VelbedexPlayerSDK/2408c0f97")
                    .createClient(new ContentDescriptor(ContentType.LIVE, 7), new RequestIdBuilder(), config,
                            new UmsClient.StateListener() {
                                @Override public void onRejected(InboundUmsMessage.Reject reject) { rejects.add(reject); }
                                @Override public void onReady(boolean reconnect) { }
                                @Override public void onDisconnected() { }
                                @Override public void onClosed() { }
                            });
            // onOpen is called by hand to start the session, which sends the connect.
            client.onOpen();
            // Waits up to 15 seconds; on a timeout, reject is null and the instanceof assertion
            // below fails, with null as its message.
            InboundUmsMessage.Reject reject = rejects.poll(15, TimeUnit.SECONDS);
            assertTrue(String.valueOf(reject), reject instanceof InboundUmsMessage.PlayerSdkLock);
            String connect = standIn.server.received().get(0);
            assertTrue(connect, connect.startsWith("{\"cmd\":\"connect\""));
            assertTrue(connect, connect.contains("\"apiKey\":\"no-such-key\""));
            // Exactly one message, so the client sent nothing after its connect.
            assertEquals(1, standIn.server.received().size());
        }
    }
}
