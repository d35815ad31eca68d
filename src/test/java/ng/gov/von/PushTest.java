/*
 * Sends Firebase messaging intents to the service that the manifest declares for the messaging
 * action, and checks what each message does. Breaking news posts a notification, refreshes page
 * 0's rows and opens the full story, with sharing and favouriting. Other types show an alert,
 * refresh silently or start an activity, and plain text gives a simple notification. With push
 * turned off, nothing happens. deliver checks how the intent resolves, runs NotificationService
 * through create and startCommand and idles. posted and startedActivity then read the results from
 * the shadows.
 */
package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ng.gov.von.database.DBOPS;
import ng.gov.von.service.NotificationService;
import ng.gov.von.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Push messages delivered to the app's messaging service, and the full story they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class PushTest extends OnSite {

    Application app;
    NotificationManager notifications;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a message as the platform does: to the service the app declares for the action. */
    void deliver(String body) {
        // The body is JSON with id, title, url and type, or plain text, as the tests below send.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "/topics/news").putExtra("gcm.notification.body", body);
        ResolveInfo declared = app.getPackageManager().resolveService(message, 0);
        // The manifest has to route the action to NotificationService, so the test fails if that
        // declaration changes.
        assertEquals(NotificationService.class.getName(), declared.serviceInfo.name);
        message.setClassName(app, declared.serviceInfo.name);
        Robolectric.buildService(NotificationService.class, message).create().startCommand(0, 1);
        Device.run(100);
    }

    List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    Intent startedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void breakingNewsRefreshesPageZeroAndItsTapShowsTheStoryToFavourite() {
        deliver("{\"id\":1001,\"title\":\"Assembly passes budget\",\"url\":\"https://von.gov.ng/news/1001\",\"type\":1}");
        // A type 1 message also refreshes category 0's stored rows up to 25.
        Device.runUntil(() -> new DBOPS(app).getOfflineNewsFor(0).size() == 25, 20000);
        Notification breaking = posted().get(0);
        assertEquals("Breaking News", shadowOf(breaking).getContentTitle());
        assertEquals("Assembly passes budget", shadowOf(breaking).getContentText());
        assertEquals("Visit Site", breaking.actions[0].title);
        // The channel named by the notification has to exist in the manager.
        assertEquals(breaking.getChannelId(), notifications.getNotificationChannel(breaking.getChannelId()).getId());

        // getSavedIntent gets the intent that the PendingIntent wraps, which is what a tap would
        // send.
        Intent tap = shadowOf(breaking.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.ACTION_SHOW_FULL_STORY, tap.getAction());
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        // Home handles the full-story action by starting NewsDetailsActivity, which Device.follow
        // then returns.
        NewsDetailsActivity story = Device.follow(NewsDetailsActivity.class);
        assertEquals("English: Assembly passes budget", ((TextView) story.findViewById(R.id.news_content_title)).getText().toString());
        // the story's HTML reaches the web view as it is, with no URL decoding
        assertEquals("<p>English: Assembly passes budget. Reported by the VON English service, story 1001.</p>",
                shadowOf((android.webkit.WebView) story.findViewById(R.id.web_view_content)).getLastLoadDataWithBaseURL().data);

        ViewGroup button = story.findViewById(R.id.button_expandable);
        // Child 0 is clicked before each of the other children, and child 2 then starts a share.
        button.getChildAt(0).performClick();
        button.getChildAt(2).performClick();
        // The started intent is a chooser that holds the plain-text share as EXTRA_INTENT.
        Intent share = startedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" https://von.gov.ng/news/1001 to learn more."));
        button.getChildAt(0).performClick();
        // Child 1 is the favourite action, and the two counts that follow show its effect in the
        // database.
        button.getChildAt(1).performClick();
        DBOPS dbops = new DBOPS(app);
        assertEquals(0, dbops.getOfflineNewsWithID("1001", 0).getFavourite());
        assertEquals(1, dbops.getFavouriteOfflineNews().size());
        Device.runUntil(() -> story.findViewById(story.getResources().getIdentifier("snackbar_action", "id", story.getPackageName())) != null, 5000);
        // The snackbar's action reverses the favourite, so the two counts swap back.
        story.findViewById(story.getResources().getIdentifier("snackbar_action", "id", story.getPackageName())).performClick();
        assertEquals(1, dbops.getOfflineNewsWithID("1001", 0).getFavourite());
        assertEquals(0, dbops.getFavouriteOfflineNews().size());
    }

    @Test
    public void eachBreakingNewsNotificationOpensItsOwnStory() {
        deliver("{\"id\":1001,\"title\":\"Assembly passes budget\",\"type\":1}");
        // A second story with another id: tapping the first notification must still open the first
        // story.
        deliver("{\"id\":1002,\"title\":\"Farmers expect bumper harvest\",\"type\":1}");
        Notification first = posted().stream()
                .filter(n -> "Assembly passes budget".equals(shadowOf(n).getContentText().toString())).findFirst().get();
        Robolectric.buildActivity(HomeActivity.class, shadowOf(first.contentIntent).getSavedIntent()).setup();
        TextView title = Device.follow(NewsDetailsActivity.class).findViewById(R.id.news_content_title);
        Device.runUntil(() -> "English: Assembly passes budget".equals(title.getText().toString()), 20000);
    }

    @Test
    public void eachTypeDoesWhatItSays() {
        deliver("{\"id\":5,\"title\":\"Station closed for maintenance\",\"type\":2}");
        // A type 2 message shows its title in a dialog, not in a notification.
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(Device.texts(alert.getWindow().getDecorView()).contains("Station closed for maintenance"));

        deliver("{\"type\":3}");
        // A type 3 message refreshes page 0 without posting anything.
        Device.runUntil(() -> new DBOPS(app).getOfflineNewsFor(0).size() == 25, 20000);
        assertTrue(posted().isEmpty());

        deliver("{\"type\":4}");
        // Types 4 and 5 both start SplashActivity, and type 5 also turns AutoStream on.
        assertEquals(SplashActivity.class.getName(), startedActivity().getComponent().getClassName());

        deliver("{\"type\":5}");
        assertEquals(SplashActivity.class.getName(), startedActivity().getComponent().getClassName());
        assertTrue(SharedPreferencesUtil.getInstance(app).getBoolean("AutoStream", false));

        deliver("{\"type\":6}");
        // A type 6 message starts VideoActivity without a notification.
        assertEquals(VideoActivity.class.getName(), startedActivity().getComponent().getClassName());
        assertTrue(posted().isEmpty());

        deliver("The news at nine");
        assertEquals("The news at nine", shadowOf(posted().get(0)).getContentText());
        // A body that is not JSON gives a plain notification whose tap intent carries _id −1.
        assertEquals(-1, shadowOf(posted().get(0).contentIntent).getSavedIntent().getIntExtra("_id", 0));
    }

    @Test
    public void withPushNotificationsOffNothingIsPosted() {
        // With this preference off, neither notifications nor activity starts may follow a
        // message.
        SharedPreferencesUtil.getInstance(app).putBoolean("PushNotification", false);
        deliver("{\"id\":1001,\"title\":\"Assembly passes budget\",\"type\":1}");
        deliver("Plain text");
        Device.run(1000);
        assertTrue(posted().isEmpty());
        assertNull(startedActivity());
    }
}
