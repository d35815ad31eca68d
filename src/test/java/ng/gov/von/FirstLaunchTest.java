/*
 * Robolectric tests of the splash screen against the news site server on the sample posts,
 * covering the first launch, the second launch and a retry after a failed fetch. Each test starts
 * a site through Device, runs SplashActivity until it finishes, and then follows the HomeActivity
 * it started. The retry test first starts a site and stops it, so the app points at an address
 * where nothing listens. The after hook cancels queued requests before stopping the site, so late
 * answers are dropped.
 */
package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import newssite.NewsSiteServer;
import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class FirstLaunchTest {

    /**
     * Holds only a running site for the after hook to stop; the site the retry test stops itself
     * is not kept here.
     */
    private NewsSiteServer site;

    @After
    public void stopSite() throws Exception {
        Device.cancelRequests();
        if (site != null) {
            site.stop();
        }
    }

    @Test
    public void firstLaunchSignsInStoresPageZeroAndOpensHomeThenSecondLaunchGoesStraightHome() throws Exception {
        site = Device.startSite();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.runUntil(splash::isFinishing, 20000);

        // The first launch stores page zero offline, and 25 items are expected from the sample
        // posts.
        List<NewsItem> stored = new DBOPS(splash).getOfflineNewsFor(0);
        assertEquals(25, stored.size());

        HomeActivity home = Device.follow(HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.news_pager);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("Favourites", pager.getAdapter().getPageTitle(7));
        // Polls until the featured view's shown texts include the title of the first stored item.
        Device.runUntil(() -> Device.texts(home.findViewById(R.id.news_featured_view))
                .contains(stored.get(0).getTitle()), 20000);

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second launch is already finishing right after setup, before any main-looper time
        // runs.
        assertTrue(second.isFinishing());
        Device.follow(HomeActivity.class);
    }

    @Test
    public void withTheSiteDownTheRetryTextShowsAndATapOnceItIsUpGoesHome() throws Exception {
        // Starting and then stopping a site leaves the app pointed at an address with no server.
        NewsSiteServer down = Device.startSite();
        down.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView retry = splash.findViewById(R.id.failed_fetch_news_splash);
        // Waits up to 40 seconds of real time for the failed fetch to reveal the retry text.
        Device.runUntil(() -> retry.getVisibility() == View.VISIBLE, 40000);
        assertFalse(splash.isFinishing());

        // Starting the site again re-points the app and resets its singletons, so the retry after
        // the tap reaches this server.
        site = Device.startSite();
        retry.performClick();
        Device.runUntil(splash::isFinishing, 20000);
        Device.follow(HomeActivity.class);
    }
}
