/*
 * Handles Firebase Cloud Messaging messages that carry a notification payload and turns each into
 * an action. If the body decodes as JSON to a PushNotification, its type chooses what happens:
 * post a Breaking News notification, show an overlay alert, quietly refresh cached news, or launch
 * the app, the radio stream or the video screen. A plain-text body, or any exception along the
 * way, falls back to a notification that shows the raw body with id -1. Posting a notification
 * also queues fetchNews, which stores the latest category 0 news through dbops. The static
 * NOTIFICATION_ID counter gives each posted notification a new id.
 */
package ng.gov.von.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ng.gov.von.HomeActivity;
import ng.gov.von.R;
import ng.gov.von.SplashActivity;
import ng.gov.von.VideoActivity;
import ng.gov.von.constant.Constants;
import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;
import ng.gov.von.model.PushNotification;
import ng.gov.von.network.JSONExtractors;
import ng.gov.von.network.VolleyClient;
import ng.gov.von.util.PushNotificationUtils;
import ng.gov.von.util.SharedPreferencesUtil;
import ng.gov.von.util.StringMan;
import ng.gov.von.util.VONLog;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    /**
     * Both notify paths share this counter and increment it after each post, so notifications
     * accumulate instead of replacing each other. Being static, it restarts at 11 whenever the
     * process starts again.
     */
    private static int NOTIFICATION_ID = 11;

    /**
     * Created in onCreate, which runs before any message is delivered. fetchNews uses it from its
     * Volley response callback.
     */
    DBOPS dbops;

    @Override
    public void onCreate() {
        super.onCreate();
        dbops = new DBOPS(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every message is logged, but only one with a notification payload is handled; a
        // data-only message goes no further.
        VONLog.debug("From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            VONLog.debug("Notification Message Body: " + remoteMessage.getNotification().getBody());

            handlePushMessage(remoteMessage);

        }
    }

    /**
     * Chooses the action from the notification body. Example: a JSON body decoding to type 3 only
     * queues fetchNews(25) and posts nothing. A body that is not JSON becomes the notification
     * text with id -1. Each Build check sends API 26 and later to showPushNotificationO.
     */
    private void handlePushMessage(RemoteMessage remoteMessage) {
        try {
            if (PushNotificationUtils.isJSONValid(remoteMessage.getNotification().getBody())) {
                VONLog.debug("About to Decode Push Notification");
                PushNotification notification = JSONExtractors.toPushNotification(remoteMessage.getNotification().getBody());
                VONLog.debug("Decoded Push Notification");
                // Type 1 and any unlisted type both post a notification with the decoded id and
                // title.
                switch (notification.getNotificationType()) {

                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showPushNotificationO(remoteMessage.getFrom(), notification.getId(), notification.getNewsTitle());
                        } else {
                            showPushNotification(remoteMessage.getFrom(), notification.getId(), notification.getNewsTitle());
                        }
                        break;

                    case 2:
                        showAlertMessage(notification.getNewsTitle());
                        break;

                    case 3:
                        fetchNews(25);
                        break;

                    case 4:
                        launchApp();
                        break;

                    case 5:
                        launchAndStreamRadio();
                        break;

                    case 6:
                        launchAndStreamVideo();
                        break;

                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showPushNotificationO(remoteMessage.getFrom(), notification.getId(), notification.getNewsTitle());
                        } else {
                            showPushNotification(remoteMessage.getFrom(), notification.getId(), notification.getNewsTitle());
                        }
                        break;
                }

            } else {
                // Not JSON, so there is no story id: the raw body becomes the text and -1 goes
                // into the full-story intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showPushNotificationO(remoteMessage.getFrom(), -1, remoteMessage.getNotification().getBody());
                } else {
                    showPushNotification(remoteMessage.getFrom(), -1, remoteMessage.getNotification().getBody());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from checking, decoding or dispatching lands here. It still produces a
            // notification from the raw body, so a malformed payload is shown rather than dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showPushNotificationO(remoteMessage.getFrom(), -1, remoteMessage.getNotification().getBody());
            } else {
                showPushNotification(remoteMessage.getFrom(), -1, remoteMessage.getNotification().getBody());
            }
        }
    }

    /**
     * Posts a Breaking News notification on devices below API 26, if the user allows push
     * notifications. Tapping it opens HomeActivity with the full-story action and the story id.
     * Its Visit Site button opens the website.
     */
    protected void showPushNotification(String from, int id, String newsTitle) {

        // The preference defaults to true, so notifications show until the user turns the setting
        // off. When it is false nothing happens, not even the news refresh.
        if (SharedPreferencesUtil.getInstance(this).getBoolean("PushNotification", true)) {

            // These Volley requests run asynchronously; the notification is posted without waiting
            // for them.
            fetchNews(25);
            fetchNews(25);

            // Opens the VON website
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse("https://von.gov.ng"));
            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one website
            // PendingIntent. Since the URL never changes, sharing it alters nothing.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Opens app to show full story
            Intent fullStoryIntent = new Intent(this, HomeActivity.class);
            fullStoryIntent.setAction("ng.gov.von.ACTION_SHOW_FULL_STORY");
            fullStoryIntent.putExtra("_id", id);
            fullStoryIntent.putExtra("_favourite", 1);
            // The story id is the request code, so each story's notification keeps its own _id.
            PendingIntent pendingIntent1 = PendingIntent.getActivity(this, id, fullStoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.von_logo_1)
                    .setContentTitle("Breaking News")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(newsTitle)
                            .setBigContentTitle("Breaking News")
                            .setSummaryText("#VONNews"))
                    .setContentText(newsTitle)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSubText("The Authoritative Choice")
                    .setContentIntent(pendingIntent1)
                    .addAction(R.drawable.ic_open_in_browser_notification, "Visit Site", pendingIntent);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Post-increment: the first notification of a process uses id 11, and the counter
            // moves to 12 for the next.
            notificationManager.notify(NOTIFICATION_ID++, notificationCompatBuilder.build());

            VONLog.debug("Notified other versions of push notification.");
        }

    }

    /**
     * The same notification as showPushNotification, for API 26 and later. It adds a large icon
     * and a channel id, creates the channel before posting, and queues a single news refresh.
     */
    @TargetApi(26)
    protected void showPushNotificationO(String from, int id, String newsTitle) {
        if (SharedPreferencesUtil.getInstance(this).getBoolean("PushNotification", true)) {

            fetchNews(25);
            // Opens the VON website
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse("https://von.gov.ng"));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Opens app to show full story
            Intent fullStoryIntent = new Intent(this, HomeActivity.class);
            fullStoryIntent.setAction("ng.gov.von.ACTION_SHOW_FULL_STORY");
            fullStoryIntent.putExtra("_id", id);
            fullStoryIntent.putExtra("_favourite", 1);
            // Notifications with the same story id share this PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras. Every plain-text notification uses id -1
            // and so shares one PendingIntent, whose extras are identical anyway.
            PendingIntent pendingIntent1 = PendingIntent.getActivity(this, id, fullStoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.von_logo_1))
                    .setSmallIcon(R.drawable.von_logo_1)
                    .setContentTitle("Breaking News")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(newsTitle)
                            .setBigContentTitle("Breaking News")
                            .setSummaryText("#VONNews"))
                    .setContentText(newsTitle)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSubText("The Authoritative Choice")
                    .setContentIntent(pendingIntent1)
                    .setChannelId(Constants.VON_NOTIFICATION_CHANNEL)
                    .addAction(R.drawable.ic_open_in_browser_notification, "Visit Site", pendingIntent);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has to exist before notify on API 26+. Creating it again changes nothing
            // once it exists.
            notificationManager.createNotificationChannel(new NotificationChannel(Constants.VON_NOTIFICATION_CHANNEL, "Breaking News", NotificationManager.IMPORTANCE_HIGH));
            // Called after createNotificationChannel; on API 26 and later a notification whose
            // channel does not exist is not shown.
            notificationManager.notify(NOTIFICATION_ID++, notificationCompatBuilder.build());

            VONLog.debug("Notified oreo devices of push notification.");
        }
    }

    /**
     * Requests category 0 news from the endpoint StringMan builds for pageIndex (25 at every call
     * here). On success it replaces the cached category 0 rows in dbops. Volley delivers the
     * callbacks later, so callers return at once.
     */
    private void fetchNews(final int pageIndex) {
        final JsonArrayRequest newsRequest = new JsonArrayRequest(Request.Method.GET, StringMan.getNewsEndpoint(getApplicationContext(),
                0, pageIndex, StringMan.getCategoryForCurrentPage(getApplicationContext(), 0)), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    try {

                        ArrayList<NewsItem> newsItems = JSONExtractors.toNewsItems(response, 0);

                        ArrayList<NewsItem> favNewsItems = dbops.getFavouriteOfflineNews();

                        // Each fetched item whose id matches a stored favourite gets
                        // setFavourite(0) before insertion. intValue() compares the boxed ids by
                        // value, since == on the boxed objects would compare identity.
                        for (NewsItem news : newsItems) {
                            for (NewsItem favNews : favNewsItems) {
                                if (news.getNewsID().intValue() == favNews.getNewsID().intValue()) {
                                    news.setFavourite(0);
                                }
                            }
                        }

                        // An empty response keeps the existing cache. Otherwise the old category 0
                        // rows are cleared first so the insert does not duplicate them.
                        if (newsItems.size() > 0) {
                            dbops.clearOfflineNewsFor(0);
                            dbops.insertNews(newsItems);
                        }


                    } catch (JSONException e) {
                        VONLog.error(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the stored news stays as it was.
                VONLog.error(error.getMessage());
            }
        });

        // Every request gets the same tag, news0, so Volley's cancelAll with that tag can drop
        // them all together.
        newsRequest.setTag("news" + 0);
        newsRequest.setRetryPolicy((VolleyClient.customVolleyRetryPolicy()));
        VolleyClient.getInstance(getApplicationContext()).addToRequestQueue(newsRequest);
    }

    private void showAlertMessage(final String msg) {
        if (getApplicationContext() != null) {
            // Messages arrive on a background thread; a dialog is built and shown on the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The application context is wrapped with R.style.AppTheme so the dialog
                    // inflates with that theme instead of the bare application context.
                    AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getApplicationContext(), R.style.AppTheme)).setIcon(R.drawable.von_logo).setMessage(msg)
                            .setPositiveButton("OK", null).create();
                    // A service has no window of its own, so the alert shows over the other apps.
                    alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    // An overlay window can only be shown if the app holds the
                    // draw-over-other-apps permission. This runs later on the main thread, so the
                    // try in handlePushMessage does not cover an exception thrown here.
                    alertDialog.show();
                }
            });
        }
    }

    private void launchApp() {
        Intent launchIntent = new Intent(this, SplashActivity.class);
        // A service has no activity task of its own, so startActivity from here needs
        // FLAG_ACTIVITY_NEW_TASK.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }

    private void launchAndStreamRadio() {
        // Written before startActivity so the flag is already stored when the launched screens
        // start. The launch itself is the same as in launchApp.
        SharedPreferencesUtil.getInstance(getApplicationContext()).putBoolean("AutoStream", true);
        Intent launchIntent = new Intent(this, SplashActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }

    private void launchAndStreamVideo() {
        Intent launchIntent = new Intent(this, VideoActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }
}
