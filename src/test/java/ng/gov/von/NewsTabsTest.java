/*
 * Runs Home's news pager under Robolectric against a NewsSiteServer that serves a per-test copy of
 * the sample posts. The tests cover tab order and titles from stored preferences, stored rows
 * shown before fetched ones, pull-to-refresh, load-more paging, the periodic update check and its
 * snackbar, spinner recovery from an unreadable answer, timer cleanup on destroy, and the
 * no-network path. Each test opens a fresh Home and picks a page through shownPage. It then pumps
 * the main looper with the Device helpers until the row count or the snackbar text reaches the
 * expected value. Tests that add posts rewrite the site's file before the fetch that should see
 * them.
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
import android.support.design.widget.TabLayout;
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

import com.android.volley.RequestQueue;

import newssite.NewsSiteServer;
import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;
import ng.gov.von.network.VolleyClient;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Home's news tabs, each tab's list, and the refreshes behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class NewsTabsTest extends OnSite {

    @Test
    public void tabsFollowTheStoredOrderAndLanguage() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // The stored order begins with the digit 2, so pager position 0 shows category 2, as the
        // CURRENT_PAGE assertion below expects.
        prefs.putString("NewsTitleOrder", "20134567");
        // Language 1 is the choice Settings labels Hausa, so the titles below are the translated
        // ones rather than the English ones.
        prefs.putInt("Language", 1);
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.news_pager);
        // With order 20134567, position 1 holds category 0, whose translated title is the one
        // expected at position 0 in the language test of SettingsAboutTest.
        assertEquals("Najeriya", pager.getAdapter().getPageTitle(0));
        assertEquals("Babban Shafi", pager.getAdapter().getPageTitle(1));
        assertEquals(2, shownPage(home, 0).getArguments().getInt(NewsFragment.CURRENT_PAGE));
    }

    @Test
    public void aTabShowsItsStoredRowsAtOnceThenReplacesThemWithTheSitesPage() throws Exception {
        NewsItem stored = new NewsItem();
        // The seeded row is in category 0 so that page 0 has something to show before the site
        // answers.
        stored.setNewsID(1);
        stored.setTitle("Stored before");
        stored.setCategory(0);
        ArrayList<NewsItem> storedRows = new ArrayList<>();
        storedRows.add(stored);
        DBOPS dbops = new DBOPS(RuntimeEnvironment.getApplication());
        dbops.insertNews(storedRows);

        HomeActivity home = openHome();
        NewsFragment page = (NewsFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The seeded row has to appear before the fetch ends, which shows that stored rows are
        // drawn first.
        Device.waitFor(() -> Device.texts(list(page)).contains("Stored before"), 5000);
        Device.runUntil(() -> rows(page) == 25, 20000);
        // Exactly 25 rows, not 26, means the fetched page replaced the stored row instead of
        // adding to it.
        assertEquals(25, dbops.getOfflineNewsFor(0).size());
        assertTrue(!Device.texts(list(page)).contains("Stored before"));
    }

    @Test
    public void aTabTappedFarAwayListsItsStories() throws Exception {
        HomeActivity home = openHome();
        ((TabLayout) home.findViewById(R.id.news_tabs)).getTabAt(5).select();
        NewsFragment sports = shownPage(home, 5);
        SwipeRefreshLayout swipe = sports.getView().findViewById(R.id.swipe);
        // Idles in 10 ms steps, at most 100 times (one second), until the page's request has
        // started its spinner.
        for (int i = 0; i < 100 && !swipe.isRefreshing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // while its request is out, the pager's scroll ends in the next frames it draws
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ViewPager pager = home.findViewById(R.id.news_pager);
        pager.computeScroll();
        pager.computeScroll();
        // The list still has to fill once the scroll ends during the request, or the page stays
        // empty.
        Device.waitFor(() -> rows(sports) == 6, 20000);
    }

    @Test
    public void pullToRefreshFetchesThePageAgain() throws Exception {
        HomeActivity home = openHome();
        NewsFragment page = shownPage(home, 2);
        // Page 2 starts with the sample posts' 6 rows, and the one post added next should make 7.
        Device.runUntil(() -> rows(page) == 6, 20000);
        // The post goes into site category 4, which this test expects the page at position 2 to
        // fetch.
        addPosts(9000, 1, 4);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // calls it directly in place of a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Device.runUntil(() -> rows(page) == 7, 20000);
        // The added story has to be first among the stored rows for category 2.
        assertEquals("Added story 9000", new DBOPS(home).getOfflineNewsFor(2).get(0).getTitle());
    }

    @Test
    public void loadMoreAsksForTwentyMoreUpToAHundred() throws Exception {
        // 100 extra posts let paging run: a first page of 25, then 20 more per load, 25 → 45 → 65
        // → 85.
        addPosts(9000, 100, 2);
        HomeActivity home = openHome();
        NewsFragment page = shownPage(home, 0);
        Device.runUntil(() -> rows(page) == 25, 20000);
        for (int expected : new int[]{45, 65, 85}) {
            // Scrolling far past the end reaches the last row, which asks for the next 20.
            list(page).scrollBy(0, 100000);
            Device.runUntil(() -> rows(page) == expected, 20000);
        }
        // Another 20 would make 105, above the hundred the test name sets, so this scroll must not
        // load and the count stays 85.
        list(page).scrollBy(0, 100000);
        Device.run(2000);
        assertEquals(85, rows(page));
        // Every loaded row is also stored, so the database count matches the list.
        assertEquals(85, new DBOPS(home).getOfflineNewsFor(0).size());
    }

    @Test
    public void thePeriodicCheckOffersAnUpdateAndYesShowsIt() throws Exception {
        HomeActivity home = openHome();
        NewsFragment page = shownPage(home, 2);
        Device.runUntil(() -> rows(page) == 6, 20000);
        addPosts(9000, 2, 4);
        // Sixty seconds of idle time lets the periodic check run once after the first load.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Device.runUntil(() -> "This page has an update. Update now?".equals(snackbar(home)), 20000);
        // The check only offers the update, so the list keeps its 6 rows until Yes is pressed.
        assertEquals(6, rows(page));
        // snackbar_action is a library id, so it is looked up by name.
        View yes = home.findViewById(home.getResources().getIdentifier("snackbar_action", "id", home.getPackageName()));
        yes.performClick();
        Device.run(100);
        // 6 rows plus the 2 added posts gives 8.
        assertEquals(8, rows(page));
    }

    @Test
    public void aPagePausedDuringItsPeriodicCheckChecksAgainOnceResumed() throws Exception {
        // The controller is kept so that the test can pause and resume the same Home.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        NewsFragment page = shownPage(home, 2);
        Device.runUntil(() -> rows(page) == 6, 20000);
        addPosts(9000, 2, 4);
        // a slow network: the periodic check's request is still out when the app goes to the background
        RequestQueue network = VolleyClient.getInstance(home).getRequestQueue();
        // A stopped queue holds the periodic check's request so that it is still pending during
        // the pause.
        network.stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.pause().resume();
        network.start();
        // 61 seconds is longer than the 60 that started the first check, so a fresh check falls
        // due after the resume.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Device.runUntil(() -> "This page has an update. Update now?".equals(snackbar(home)), 20000);
    }

    @Test
    public void aPageWhoseAnswerCannotBeReadStopsItsSpinner() throws Exception {
        addPosts(9000, 1, 4);
        // Reads the site's posts, strips the title from the last post and writes the file back, so
        // the answer lacks a field the page reads.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(posts.toPath()), StandardCharsets.UTF_8));
        JSONArray english = data.getJSONArray("");
        english.getJSONObject(english.length() - 1).remove("title");
        Files.write(posts.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        HomeActivity home = openHome();
        NewsFragment page = shownPage(home, 2);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe);
        // The spinner must start and then stop within 20 seconds even though the answer cannot be
        // read.
        Device.runUntil(swipe::isRefreshing, 5000);
        Device.runUntil(() -> !swipe.isRefreshing(), 20000);
    }

    @Test
    public void closingHomeLeavesNoTimerOfItsPagesRunning() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for page 0's 25 rows makes sure that its timers have been scheduled before Home
        // closes.
        Device.runUntil(() -> rows(shownPage(controller.get(), 0)) == 25, 20000);
        controller.pause().stop().destroy();
        Device.run(100);
        // Duration.ZERO as the next scheduled time means no task remains queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutANetworkTheTabSaysSoAndFavouritesSaysItIsEmpty() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored for the favourites half.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = openHome();
        shownPage(home, 0);
        Device.runUntil(() -> "No network available. Check your internet connection".equals(snackbar(home)), 5000);

        // The network is restored so that the favourites message does not come from being offline.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Position 7 is the favourites tab, and no story has been marked as a favourite yet.
        NewsFragment favourites = shownPage(home, 7);
        TextView empty = favourites.getView().findViewById(R.id.no_news_available);
        Device.runUntil(() -> empty.isShown(), 5000);
        assertEquals("Hey! You don't have favourites yet", empty.getText().toString());
    }
}
