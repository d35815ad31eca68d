package ng.gov.von;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;

import newssite.NewsSiteServer;
import ng.gov.von.network.VolleyClient;
import ng.gov.von.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric device the tests and the start run the app on: the news site stand-in on
 * loopback, the app's singletons new for each run, and the main looper run until a condition holds.
 */
public final class Device {

    public static final File SAMPLE_POSTS = new File("stubs/newssite/sample-posts.json");

    private Device() {}

    /** Starts the news site stand-in on the sample posts and points the app at it. */
    public static NewsSiteServer startSite() throws Exception {
        return startSite(SAMPLE_POSTS);
    }

    /** Starts the news site stand-in on a data file and points the app at it. */
    public static NewsSiteServer startSite(File posts) throws Exception {
        NewsSiteServer site = new NewsSiteServer(posts, 0).start();
        pointAt(site.address());
        return site;
    }

    /** Points the app at a site address and starts it with new singletons. */
    public static void pointAt(String address) throws Exception {
        System.setProperty("von.site", address);
        reset(SharedPreferencesUtil.class, "sSharedPreferencesUtil");
        RequestQueue queue = appQueue();
        if (queue != null) {
            queue.stop();
        }
        reset(VolleyClient.class, "sInstance");
    }

    /** Cancels the app's requests still out, so an answer that comes after a test is dropped at delivery. */
    public static void cancelRequests() throws Exception {
        RequestQueue queue = appQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    /** The app's Volley queue, or null while the app has made none. */
    private static RequestQueue appQueue() throws Exception {
        Field instance = VolleyClient.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        return instance.get(null) == null ? null : ((VolleyClient) instance.get(null)).getRequestQueue();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (and 50 ms of its clock at a time) until the condition holds. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the device");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper has due, without moving its clock, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the device");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for this long of its clock, with real time for the network. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app started last, started as the system would start it. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of the shown text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
