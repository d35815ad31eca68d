/*
 * Supplies the eight tabs of a news ViewPager: one NewsFragment per tab and a tab title in the
 * user's language. The stored NewsTitleOrder string is turned into an index array, so each tab
 * position maps to a category number. getItem passes that number to NewsFragment.newInstance, and
 * getPageTitle uses it to pick a label from the arrays of the chosen Language. Both preferences
 * are read again on every call, and getItemPosition forces every page to be rebuilt, so notifying
 * the adapter after either preference changes reorders or renames the tabs.
 */
package ng.gov.von.news;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import ng.gov.von.util.SharedPreferencesUtil;
import ng.gov.von.util.TextManipulator;
import ng.gov.von.util.VONLog;

/**
 * Pager adapter for news ViewPager
 */

public class NewsPagerAdapter extends FragmentStatePagerAdapter implements NewsFragment.OnFragmentInteractionListener {

    /**
     * Kept only for the SharedPreferencesUtil lookups that every page and title request makes.
     */
    private final Activity context;

    public NewsPagerAdapter(Activity context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // Read on each call rather than cached, so a newly saved order applies to the next
        // fragment built. With titleIndexes {3, 0, 1, ...}, position 0 gets the fragment for
        // category 3.
        int[] titleIndexes = TextManipulator.newsTitleIndex(SharedPreferencesUtil.getInstance(context).getString("NewsTitleOrder", "01234567"));
        int currentPage;

        // For positions 0 to 7 this is titleIndexes[position]. Any other position falls back to
        // the first entry.
        switch (position) {
            case 0:
                currentPage = titleIndexes[0];
                break;
            case 1:
                currentPage = titleIndexes[1];
                break;
            case 2:
                currentPage = titleIndexes[2];
                break;
            case 3:
                currentPage = titleIndexes[3];
                break;
            case 4:
                currentPage = titleIndexes[4];
                break;
            case 5:
                currentPage = titleIndexes[5];
                break;
            case 6:
                currentPage = titleIndexes[6];
                break;
            case 7:
                currentPage = titleIndexes[7];
                break;
            default:
                currentPage = titleIndexes[0];
        }

        VONLog.debug("Current Page "+ currentPage);

        fragment = NewsFragment.newInstance(currentPage);

        Log.e("VON_Pager_2", "News Fragment Not Null "+position);


        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String[] titles = {"Latest", "Featured", "Nigeria", "Business", "Africa", "Sports", "World", "Favourites"};
        CharSequence charSequence = null;

        int[] titleIndexes = TextManipulator.newsTitleIndex(SharedPreferencesUtil.getInstance(context).getString("NewsTitleOrder", "01234567"));

        // Same mapping as getItem but with no default, so a position outside 0 to 7 returns null
        // as the title.
        switch (position){
            case 0:
                charSequence = getPageLangTitle(titleIndexes[0]);
                break;
            case 1:
                charSequence = getPageLangTitle(titleIndexes[1]);
                break;
            case 2:
                charSequence = getPageLangTitle(titleIndexes[2]);
                break;
            case 3:
                charSequence = getPageLangTitle(titleIndexes[3]);
                break;
            case 4:
                charSequence = getPageLangTitle(titleIndexes[4]);
                break;
            case 5:
                charSequence = getPageLangTitle(titleIndexes[5]);
                break;
            case 6:
                charSequence = getPageLangTitle(titleIndexes[6]);
                break;
            case 7:
                charSequence = getPageLangTitle(titleIndexes[7]);
                break;

        }

        return charSequence;
    }


    /**
     * Takes a category number, not a tab position, and returns its label in the current Language.
     * Each array holds eight labels in the same category order. Example: category 3 with Language
     * 0 gives engLang[3], "Business". A number outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPageLangTitle(int position){

        String[] engLang = {"Latest", "Featured", "Nigeria", "Business", "Africa", "Sports", "World", "Favourites"};
        String[] yorLang = {"IL\u00c9'", "Featured","Or\u00edl\u1eb9\u0300-\u00e8d\u00e8 N\u00e0\u00edjir\u00ed\u00e0", "\u00c8t\u00f2 O\u0329r\u00f2\u0329-Aj\u00e9", "Il\u1eb9\u0300 \u00c0f\u00edr\u00edk\u00e0", "Er\u00e9 \u00ccd\u00e1ray\u00e1", "\u00c0gb\u00e1y\u00e9", "Favourites"};
        String[] hauLang = {"Babban Shafi", "Featured","Najeriya", "Business", "Afurka", "Wasanni", "Duniya", "Favourites"};
        String[] igbLang = {"Ulo", "Featured","Naijiria", "Business", "Mba Afrika", "Asusu Ndi Ozo", "Mba Uwa", "Favourites"};
        String[] tivLang = {"Hello Arano", "Featured","Naajeeriya", "Luumooku", "Afirka", "Sports", "Duuniyaaru", "Favourites"};
        String[] fraLang = {"Accueil", "Featured", "Nigeria", "Business", "Afrique", "Sports", "Monde", "Favourites"};
        String[] araLang = {"لغات أخرى", "Featured", "نيجيريا", "Business", "افريقيا", "Sports", "عالم", "Favourites"};
        String[] swaLang = {"Nyumbani", "Featured", "Nigeria", "Business", "Afrika", "Sports", "World", "Favourites"};

        // Values 1 to 7 pick hauLang, igbLang, yorLang, fraLang, swaLang, araLang and tivLang in
        // turn. 0 (the default) and any other value use engLang.
        switch (SharedPreferencesUtil.getInstance(context).getInt("Language", 0)){
            case 1:
                return hauLang[position];
            case 2:
                return igbLang[position];
            case 3:
                return yorLang[position];
            case 4:
                return fraLang[position];
            case 5:
                return swaLang[position];
            case 6:
                return araLang[position];
            case 7:
                return tivLang[position];
            default:
                return engLang[position];
        }
    }


    @Override
    public int getCount() {
        // Fixed at eight, matching the eight switch cases and the eight labels in each language
        // array.
        return 8;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * getItem and getPageTitle reread preferences on each call. Returning POSITION_NONE for every
     * fragment makes notifyDataSetChanged drop and recreate all pages with the new order and
     * titles, unchanged pages included.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        //-2 tells the ViewPager that the item position has changed, so the fragment is recreated.
        return POSITION_NONE;
    }
}
