package ng.gov.von.constant;

public class Constants {

    /** A report's media: taken with the camera for it (NEW_IMAGE), or picked or shared (OLD_IMAGE). */
    public static final int NEW_IMAGE = 1;
    public static final int OLD_IMAGE = 2;

    public static final String VON_NOTIFICATION_CHANNEL = "von_news";

    /** The pages' titles, by page index. */
    public static final String[] pageTitles = {"Latest", "Featured", "Nigeria", "Business", "Africa", "Sports", "World", "Favourites"};
}
