/*
 * Base for the Robolectric tests. Before each test it copies the sample posts to a temp file and
 * starts a NewsSiteServer on that file. After each test it cancels Device's requests, stops the
 * server and deletes the file. Static helpers open Home and find the visible NewsFragment, its
 * list, its row count and the snackbar text, and tap rows. addPosts rewrites the temp file so that
 * fetches made afterwards can include the new posts.
 */
package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newssite.NewsSiteServer;
import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;
import ng.gov.von.news.NewsFragment;
import ng.gov.von.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tests on the news site stand-in: a copy of the sample posts that a test may add to. */
public abstract class OnSite {

    /**
     * Each test has its own copy, so posts that a test adds never reach the sample file or another
     * test.
     */
    File posts;
    NewsSiteServer site;

    @Before
    public void startSite() throws Exception {
        posts = File.createTempFile("posts", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already made the file, and without
        // it Files.copy would throw FileAlreadyExistsException.
        Files.copy(Device.SAMPLE_POSTS.toPath(), posts.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        site = Device.startSite(posts);
    }

    @After
    public void stopSite() throws Exception {
        // Requests are cancelled before the server stops, so none of them outlives the test.
        Device.cancelRequests();
        site.stop();
        posts.delete();
    }

    static HomeActivity openHome() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The NewsFragment the pager shows, once it is shown. */
    static NewsFragment shownPage(HomeActivity home, int position) {
        ((ViewPager) home.findViewById(R.id.news_pager)).setCurrentItem(position);
        // 100 ms of device time lets the pager attach the page and set its visible hint.
        Device.run(100);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The pager also keeps neighbouring pages alive, and the user-visible hint picks out
            // the current one.
            if (fragment instanceof NewsFragment && fragment.getUserVisibleHint()) {
                return (NewsFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.news_featured_view);
    }

    static int rows(Fragment page) {
        // Counts the adapter's items, not the row views that are laid out.
        return list(page).getAdapter().getItemCount();
    }

    static String snackbar(HomeActivity home) {
        // snackbar_text belongs to a library, so its id is resolved by name, and it is null while
        // no snackbar is shown.
        TextView text = home.findViewById(home.getResources().getIdentifier("snackbar_text", "id", home.getPackageName()));
        return text == null ? null : text.getText().toString();
    }

    /** Taps a row of a list as a finger would. */
    static void tap(RecyclerView list, int position) {
        // The row has to be laid out, or findViewByPosition returns null and the next line fails.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch point is the centre of the row in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the list sees a
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms lets the click reach its handler before the test goes on.
        Device.run(300);
    }

    /** Adds English posts in a category to the site's data. */
    void addPosts(int firstId, int count, int category) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(posts.toPath()), StandardCharsets.UTF_8));
        JSONArray english = data.getJSONArray("");
        for (int i = 0; i < count; i++) {
            // Ids run from firstId to firstId + count − 1, and the seconds of each date follow the
            // loop index in two digits.
            english.put(new JSONObject().put("id", firstId + i).put("date", "2026-12-01T10:00:" + String.format("%02d", i))
                    .put("link", "https://von.gov.ng/news/" + (firstId + i)).put("status", "publish")
                    .put("categories", new JSONArray().put(category))
                    .put("title", new JSONObject().put("rendered", "Added story " + (firstId + i)))
                    .put("content", new JSONObject().put("rendered", "<p>Added.</p>")));
        }
        // The whole JSON document replaces the file's content.
        Files.write(posts.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

}
