/*
 * Tests the story screen, a NewsDetailsFragment put in the main_cont container over HomeActivity.
 * The static helpers find that fragment and its toolbar menu, and open page 0's first row the way
 * a tap does. The tests then check the back stack entry, the title and menu items, Up's return to
 * the tabs, the favourite toggle with its snackbar undo, and a story fetched for a details screen
 * built by hand. openHome, shownPage, rows, tap, list, addPosts and snackbar come from OnSite.
 */
package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import ng.gov.von.database.DBOPS;
import ng.gov.von.model.NewsItem;
import ng.gov.von.news.NewsDetailsFragment;
import ng.gov.von.news.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The story screen opened over Home's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StoryScreenTest extends OnSite {

    /**
     * The menu is read from the toolbar inside the fragment's own view, so this only works while a
     * fragment is in main_cont; with none, story returns null and getView throws.
     */
    static Menu storyMenu(HomeActivity home) {
        return ((Toolbar) story(home).getView().findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Whatever fragment sits in main_cont, or null once it has been popped; the first test relies
     * on that null to see that the story is gone.
     */
    static Fragment story(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_cont);
    }

    /** Opens page 0's first row as a tap does; returns the story shown. */
    static NewsItem openFirstStory(HomeActivity home) {
        NewsFragment page = shownPage(home, 0);
        // Waits, up to 20 s of wall time, for the page's list to hold 25 rows so that row 0 exists
        // before it is tapped.
        Device.runUntil(() -> rows(page) == 25, 20000);
        tap(list(page), 0);
        Device.runUntil(() -> story(home) instanceof NewsDetailsFragment, 5000);
        // The story is read back from the database as the first stored item of category 0, the one
        // taken to be behind row 0.
        return new DBOPS(home).getOfflineNewsFor(0).get(0);
    }

    @Test
    public void aTapOnARowOpensTheStoryAndUpReturnsToTheTabs() {
        HomeActivity home = openHome();
        NewsItem news = openFirstStory(home);
        // The details fragment was pushed under the back stack name "news_details", and the action
        // bar keeps the tab's title "Latest" while it shows.
        assertEquals("news_details", home.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        View storyView = story(home).getView();
        assertEquals(news.getTitle(), ((TextView) storyView.findViewById(R.id.news_content_title)).getText().toString());
        assertEquals("Latest", home.getSupportActionBar().getTitle());
        assertTrue(storyMenu(home).findItem(R.id.action_share_news_story).isVisible());
        assertTrue(storyMenu(home).findItem(R.id.action_open_in_browser).isVisible());

        // Up pops the story; 100 ms of looper clock lets the pop run before the fragment and the
        // title are checked.
        shadowOf(home).clickMenuItem(android.R.id.home);
        Device.run(100);
        assertNull(story(home));
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
    }

    @Test
    public void favouriteMarksBothTablesAndUndoTakesItBack() {
        HomeActivity home = openHome();
        NewsItem news = openFirstStory(home);
        DBOPS dbops = new DBOPS(home);
        String id = String.valueOf(news.getNewsID());

        shadowOf(home).clickMenuItem(R.id.action_favourite);
        // Right after the click, the row read with 0 as second argument has favourite 0 and the
        // favourites query holds one row; the undo below flips these to 1 and 0.
        assertEquals(0, dbops.getOfflineNewsWithID(id, 0).getFavourite());
        assertEquals(1, dbops.getFavouriteOfflineNews().size());
        assertEquals("Remove from favourites", storyMenu(home).findItem(R.id.action_favourite).getTitle());
        // Page 7 is the tab whose list must show the one favoured story.
        NewsFragment favourites = shownPage(home, 7);
        Device.runUntil(() -> rows(favourites) == 1, 5000);

        Device.runUntil(() -> "Added to favourites".equals(snackbar(home)), 5000);
        // The snackbar's action button is found by its resource name in the app's package, then
        // clicked as the undo.
        home.findViewById(home.getResources().getIdentifier("snackbar_action", "id", home.getPackageName())).performClick();
        assertEquals(1, dbops.getOfflineNewsWithID(id, 0).getFavourite());
        assertEquals(0, dbops.getFavouriteOfflineNews().size());
    }

    @Test
    public void aStoryThatIsNotStoredIsFetchedAndItsMenuShows() throws Exception {
        addPosts(9000, 1, 99);
        HomeActivity home = openHome();
        // The details fragment is built by hand with the id, category and favourite arguments, and
        // committed under the same back stack name a tap uses.
        NewsDetailsFragment details = new NewsDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(NewsFragment.ARG_ID, 9000);
        args.putInt(NewsFragment.ARG_NEWS_CATEGORY, 0);
        args.putInt(NewsFragment.ARG_FAVOURITE, 1);
        details.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_cont, details)
                .addToBackStack("news_details").commit();
        home.getSupportFragmentManager().executePendingTransactions();

        TextView title = details.getView().findViewById(R.id.news_content_title);
        // The title shows the site's text only once the fetch has been answered; 100 ms more lets
        // the toolbar menu update before its items are checked.
        Device.runUntil(() -> "Added story 9000".equals(title.getText().toString()), 20000);
        Device.run(100);
        assertTrue(storyMenu(home).findItem(R.id.action_favourite).isVisible());
        assertTrue(storyMenu(home).findItem(R.id.action_share_news_story).isVisible());
    }
}
