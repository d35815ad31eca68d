/*
 * Builds the news-list request address for the language saved under the "Language" preference, and
 * converts between media duration formats. getCategoryForCurrentPage turns a spinner position into
 * a category id from that language's table. getNewsEndpoint takes that id, with an offset and a
 * page size, and appends query parameters to the language's posts address. Both methods read the
 * same preference on every call, so they agree only if it does not change between the two calls.
 * The duration helpers convert "minutes.seconds" text to milliseconds, and milliseconds to
 * "minutes:seconds" display text.
 */
package ng.gov.von.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class StringMan {

    /**
     * Sentinel shared by both methods: a spinner position of -1 passes through
     * getCategoryForCurrentPage unchanged, and getNewsEndpoint then builds the count-in-path form
     * instead of query filters.
     */
    public static final int BREAKING_NEWS = -1;

    private static final String ENGLISH_NEWS_URL = "https://von.gov.ng/wp-json/wp/v2/posts";

    private static final String ENGLISH_NEWS_URL1 = "https://von.gov.ng/wp-json/posts";

    /**
     * https://von.gov.ng/fulfulde/wp-json/wp/v2/posts?_embed
     */
    private static final String FULFULDE_NEWS_URL = "https://von.gov.ng/fulfulde/wp-json/wp/v2/posts";
    private static final String HAUSA_NEWS_URL = "https://von.gov.ng/hausa/wp-json/wp/v2/posts";

    private static final String IGBO_NEWS_URL = "https://von.gov.ng/igbo/wp-json/wp/v2/posts";


    private static final String YORUBA_NEWS_URL = "https://von.gov.ng/yoruba/wp-json/wp/v2/posts";

    private static final String SWAHILI_NEWS_URL = "https://von.gov.ng/kiswahili/wp-json/wp/v2/posts";

    private static final String FRENCH_NEWS_URL = "https://von.gov.ng/french/wp-json/wp/v2/posts";

    private static final String ARABIC_NEWS_URL = "https://von.gov.ng/arabic/wp-json/wp/v2/posts";

    private static final String EQUALS = "=";
    private static final String AND = "&";

    private static final String PER_PAGE = "per_page";

    private static final String CATEGORY = "categories";
    private static final String CATEGORY_ENGLISH = "filter[category_name]";

    private static final String ORDER = "order";
    private static final String ORDERBY = "orderby";

    private static final String ORDERBY_ENGLISH = "filter[orderby]";

    private static final String ORDER_ENGLISH = "order";

    private static final String OFFSET = "offset";
    private static final String PER_PAGE_ENGLISH = "filter[posts_per_page]";

    private static final String ORDER_DIRECTION_ENGLISH = "DESC";

    private static final String ORDER_DIRECTION = "DESC";

    private static final String EMBED = "?_embed";

    private static final String DATE = "date";

    private static final int ONE_SEC_IN_MILLIS = 1000;

    /**
     * A double so that the division in videocastMillisToStandardMediaDurationFormat keeps the
     * fractional minute; the int product 60000 is widened to 60000.0.
     */
    private static final double ONE_MIN_IN_MILLIS = ONE_SEC_IN_MILLIS * 60;


    /**
     * English News Category Indexes
     **/

    // Each array maps a spinner position to the language site's category id.
    private static final int[] ENGLISH_LANG_INDEXES = new int[]{
            -2,
            2,
            4,
            5,
            6,
            7,
            13,
            0,
            14,
            11,
            12,
            15,
            16

    };

    /**
     * Every table has 13 entries, so valid spinner positions run from 0 to 12; an entry of 0 makes
     * getNewsEndpoint leave out the category filter.
     */
    private static final int[] HAUSA_LANG_INDEXES = new int[]{
            10,
            2,
            11,
            56,
            12,
            15,
            13,
            0,
            57,
            58,
            61,
            59,
            1

    };

    private static final int[] YORUBA_LANG_INDEXES = new int[]{
            11,
            2,
            9,
            7,
            10,
            5,
            12,
            0,
            25,
            6,
            132,
            24,
            4949

    };

    private static final int[] IGBO_LANG_INDEXES = new int[]{
            0,
            0,
            15,
            18,
            16,
            213,
            17,
            0,
            20,
            11,
            132,
            32,
            4949

    };

    private static final int[] FRENCH_LANG_INDEXES = new int[]{
            0,
            0,
            15,
            18,
            16,
            19,
            17,
            0,
            20,
            11,
            1,
            32,
            4949

    };

    private static final int[] ARABIC_LANG_INDEXES = new int[]{
            0,
            0,
            15,
            17,
            16,
            18,
            19,
            0,
            20,
            11,
            1,
            32,
            4949

    };

    private static final int[] FULFULDE_LANG_INDEXES = new int[]{
            0,
            0,
            18,
            17,
            19,
            22,
            20,
            0,
            16,
            15,
            1,
            32,
            4949

    };

    private static final int[] KISAWAHILI_LANG_INDEXES = new int[]{
            0,
            0,
            18,
            17,
            19,
            22,
            20,
            0,
            16,
            15,
            1,
            32,
            4949
    };


    /**
     * Builds the address in three steps: the base URL for the saved language, then either the
     * breaking-news form or the paged query, then the optional category filter. Example: language
     * 1, offset 20, count 10 and category 11 give the Hausa base followed by
     * ?_embed&offset=20&per_page=10&categories=11.
     */
    public static String getNewsEndpoint(final Context context, final int offset, final int numberOfNewsToRetrieve, final int category) {

        final int selectedLanguage = SharedPreferencesUtil.getInstance(context).getInt("Language", 0);

        final StringBuilder newsEndpointBuilder = new StringBuilder();

        // The cases are not in numeric order, but each value maps to the same language as in
        // getCategoryForCurrentPage, and values outside 0 to 7 fall back to English.
        switch (selectedLanguage) {
            case 0: //English
                newsEndpointBuilder.append(ENGLISH_NEWS_URL);
                break;
            case 3: //Yoruba
                newsEndpointBuilder.append(YORUBA_NEWS_URL);
                break;
            case 1: //Hausa
                newsEndpointBuilder.append(HAUSA_NEWS_URL);
                break;
            case 2: //Igbo
                newsEndpointBuilder.append(IGBO_NEWS_URL);
                break;
            case 4: //French
                newsEndpointBuilder.append(FRENCH_NEWS_URL);
                break;

            case 5: //Kiswahili
                newsEndpointBuilder.append(SWAHILI_NEWS_URL);
                break;

            case 6: //Arabic
                newsEndpointBuilder.append(ARABIC_NEWS_URL);
                break;

            case 7: //Fulfulde
                newsEndpointBuilder.append(FULFULDE_NEWS_URL);
                break;

            default:
                newsEndpointBuilder.append(ENGLISH_NEWS_URL);
                break;
        }

        // Breaking news ignores the offset and the category and puts the count in the path: a
        // count of 5 gives the base followed by /5?_embed.
        if (category == BREAKING_NEWS) {
            newsEndpointBuilder.append("/");
            newsEndpointBuilder.append(numberOfNewsToRetrieve);
            newsEndpointBuilder.append(EMBED);
        } else {

            newsEndpointBuilder.append(EMBED);

            // Both branches add per_page; offset is written only when it is non-zero. Example:
            // offset 0 and count 10 give ?_embed&per_page=10.
            if (offset != 0) {
                newsEndpointBuilder.append(AND);
                newsEndpointBuilder.append(OFFSET);
                newsEndpointBuilder.append(EQUALS);
                newsEndpointBuilder.append(offset);
                newsEndpointBuilder.append(AND);
                newsEndpointBuilder.append(PER_PAGE);
                newsEndpointBuilder.append(EQUALS);
                newsEndpointBuilder.append(numberOfNewsToRetrieve);
            } else {
                newsEndpointBuilder.append(AND);
                newsEndpointBuilder.append(PER_PAGE);
                newsEndpointBuilder.append(EQUALS);
                newsEndpointBuilder.append(numberOfNewsToRetrieve);
            }

            // Zero means the unfiltered list. Any other value is appended as is, including -2 from
            // English position 0.
            if (category != 0) {
                newsEndpointBuilder.append(AND);
                newsEndpointBuilder.append(CATEGORY);
                newsEndpointBuilder.append(EQUALS);
                newsEndpointBuilder.append(category);
            }
        }


        return newsEndpointBuilder.toString();
    }

    /**
     * Positions outside 0 to 12, other than -1, throw ArrayIndexOutOfBoundsException. Example:
     * position 2 with language 3 (Yoruba) returns 9.
     */
    public static int getCategoryForCurrentPage(final Context context, final int spinnerPosition) {

        // Checked before any table lookup, because -1 is not a valid array index.
        if (spinnerPosition == BREAKING_NEWS) //BREAKING NEWS
            return BREAKING_NEWS;

        final int language = SharedPreferencesUtil.getInstance(context).getInt("Language", 0);

        switch (language) {

            case 0:
                return ENGLISH_LANG_INDEXES[spinnerPosition];
            case 1:
                return HAUSA_LANG_INDEXES[spinnerPosition];
            case 2:
                return IGBO_LANG_INDEXES[spinnerPosition];
            case 3:
                return YORUBA_LANG_INDEXES[spinnerPosition];
            case 4:
                return FRENCH_LANG_INDEXES[spinnerPosition];
            case 5:
                return KISAWAHILI_LANG_INDEXES[spinnerPosition];
            case 6:
                return ARABIC_LANG_INDEXES[spinnerPosition];
            case 7:
                return FULFULDE_LANG_INDEXES[spinnerPosition];
            default:
                return ENGLISH_LANG_INDEXES[spinnerPosition];
        }

    }


    /**
     * Converts a "minutes.seconds" duration into milliseconds.
     */
    public static long videocastDurationToMillis(final String mediaDuration) throws Exception {

        // The text before the dot is minutes. Input without a dot throws
        // ArrayIndexOutOfBoundsException; non-digits throw NumberFormatException.
        final int minutes = Integer.parseInt(mediaDuration.split("\\.")[0]);

        // Only the first two dot-separated parts are read, so "3.07.9" gives 3 minutes and 7
        // seconds. Seconds are parsed as a whole number, so "3.7" also means 7 seconds, not 70.
        final int seconds = Integer.parseInt(mediaDuration.split("\\.")[1]);

        // Example: "3.07" gives 180000 + 7000 = 187000 ms. Seconds above 59 are not rejected; they
        // are simply added on.
        final long mediaPlaytimeMillis = TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);

        return mediaPlaytimeMillis;
    }

    /**
     * Formats a duration in milliseconds as "minutes:seconds".
     */
    public static String videocastMillisToStandardMediaDurationFormat(final long mediaDurationMillis) throws Exception {

        final double mediaDurationMilloDouble = mediaDurationMillis;

        // Example: 125000 ms gives 125000 / 60000.0 = 2.0833 minutes.
        final double doubleMin = mediaDurationMilloDouble / ONE_MIN_IN_MILLIS;

        final int intMin = (int) doubleMin;
        // The fractional minute times 60 gives the seconds: 0.0833 * 60 rounds to 5, so 125000 ms
        // prints "2:5", without zero padding.
        final double y = doubleMin - intMin;
        final int intSec = (int) Math.round(y * 60);
        // 59.5 seconds or more round up to the next minute.
        if (intSec == 60) {
            // Example: 119700 ms is 1.995 minutes, whose 59.7 seconds round to 60, giving "2:0"
            // instead of "1:60".
            return String.valueOf(intMin + 1) + ":0";
        }
        return String.valueOf(intMin) + ":" + String.valueOf(intSec);
    }
}
