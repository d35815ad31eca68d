/*
 * Drives a connected player end to end against the loopback server and the scripted UMS session
 * set up by PlayerOnLoopback. Each test sets per-server answers before connecting, then feeds ums
 * an accept and a moduleInfo so the player can choose a CDN server and check the stream. The
 * assertions check three things: the order of HTTP requests in requests, the listener tags
 * gathered in heard, and the commands the player sends, counted by ums. Servers with no answer set
 * reply 404.
 */
package tv.velbedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ng.gov.von.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import tv.velbedex.player.api.VelbedexPlayer;

/** The choreography of playback: choosing, checking, loading, the transport and its failures. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayerFlowTest extends PlayerOnLoopback {

    @Test
    public void thePlayerChoosesChecksLoadsPlaysPausesSeeksAndStops() throws Exception {
        // FIRST fails with 404, so the player must fall back to SECOND, which serves the stream;
        // the two HEAD entries below prove that order.
        answers.put(FIRST, 404);
        answers.put(SECOND, 200);
        VelbedexPlayer player = connectedPlayer();
        // The connect is counted before any server message is fed, so the player sends it on its
        // own.
        assertEquals(1, ums.sentCount("connect"));
        ums.receive(AcceptedUms.ACCEPT);
        ums.receive(moduleInfo());

        hear("playing");
        assertEquals("HEAD " + FIRST, requests.get(0));
        assertEquals("HEAD " + SECOND, requests.get(1));
        assertTrue(requests.contains("GET " + SECOND));
        assertTrue(heard.contains("ready"));
        // The duration tag carries its value, so it is matched by prefix rather than by equality.
        Device.runUntil(() -> heard.stream().anyMatch(h -> h.startsWith("duration ")), 20000);
        assertTrue(heard.contains("position"));
        assertTrue(ums.sentCount("playing") >= 1);

        player.pause();
        hear("paused");
        player.seek(1000);
        // Exactly one seek command must reach the session for the single seek call.
        Device.runUntil(() -> ums.sentCount("seek") == 1, 10000);
        player.stop();
        hear("stopped");
        // After stopping, the player is expected to report at least one stats command to the
        // session.
        Device.runUntil(() -> ums.sentCount("stats") >= 1, 10000);
        assertFalse(heard.stream().anyMatch(h -> h.startsWith("error")));
        player.detach();
        player.destroy();
    }

    @Test
    public void aStreamThatAsksForTimeIsCheckedAgainThenPlays() throws Exception {
        // The handler turns a 202 into 200 after the first request, so the same server is checked
        // twice before its GET.
        answers.put(FIRST, 202);
        connectedPlayer();
        ums.receive(AcceptedUms.ACCEPT);
        ums.receive(moduleInfo());
        hear("playing");
        assertEquals("HEAD " + FIRST, requests.get(0));
        assertEquals("HEAD " + FIRST, requests.get(1));
        assertTrue(requests.contains("GET " + FIRST));
    }

    @Test
    public void whenEveryServerFailsTheContentIsNotPlayable() throws Exception {
        // No answers are set, so both sites get 404: two HEAD requests, no GET, and the
        // notPlayable error.
        connectedPlayer();
        ums.receive(AcceptedUms.ACCEPT);
        ums.receive(moduleInfo());
        hear("error notPlayable");
        assertEquals(2, requests.size());
        assertFalse(heard.contains("playing"));
    }

    @Test
    public void aDisconnectWhileTheStreamIsCheckedLoadsNothing() throws Exception {
        answers.put(FIRST, 202);
        VelbedexPlayer player = connectedPlayer();
        ums.receive(AcceptedUms.ACCEPT);
        ums.receive(moduleInfo());
        Device.runUntil(() -> requests.size() == 1, 10000);
        player.disconnect();
        hear("stopped");
        // The sleep and the short run afterwards give any pending recheck of the 202 stream time
        // to fire; the count staying at one shows none was made.
        Thread.sleep(3000);
        Device.run(100);
        assertEquals(1, requests.size());
        assertFalse(heard.contains("playing"));
    }

    @Test
    public void aConnectRightAfterADisconnectPlaysTheNewSession() throws Exception {
        answers.put(FIRST, 200);
        VelbedexPlayer player = connectedPlayer();
        player.disconnect();
        player.connect();
        // Both connects are counted on the same ums, so a count of two means the reconnect reached
        // the session.
        Device.runUntil(() -> ums.sentCount("connect") == 2, 10000);
        // the old socket's end, told on its own thread
        Thread.sleep(500);
        Device.run(100);
        ums.receive(AcceptedUms.ACCEPT);
        ums.receive(moduleInfo());
        hear("playing");
        assertFalse(heard.stream().anyMatch(h -> h.startsWith("error")));
    }

    @Test
    public void goingToTheBackgroundDisconnectsThePlayer() throws Exception {
        answers.put(FIRST, 200);
        connectedPlayer();
        ums.receive(AcceptedUms.ACCEPT);
        ums.receive(moduleInfo());
        hear("playing");
        // Pausing and then stopping the activity models the app going to the background; the
        // player must stop and send a second playing command after the first.
        app.pause().stop();
        hear("stopped");
        Device.runUntil(() -> ums.sentCount("playing") == 2, 10000);
    }
}
