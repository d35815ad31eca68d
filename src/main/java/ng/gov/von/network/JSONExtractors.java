/*
 * Turns post, weather, notification and videocast data into model objects. The three news methods
 * read the same set of post fields, build one NewsItem per post, fall back to a fixed image URL
 * when the featured-image data cannot be read, and keep only items whose status is "publish".
 * toWeather and toPushNotification map a single object and supply defaults for missing keys, while
 * toVideocasts scrapes list items out of an HTML page with Jsoup. The methods share no state, and
 * each call builds new results.
 */
package ng.gov.von.network;

import android.text.Html;

import java.util.ArrayList;

import ng.gov.von.model.NewsItem;
import ng.gov.von.model.PushNotification;
import ng.gov.von.model.VideocastItem;
import ng.gov.von.model.Weather;
import ng.gov.von.util.PushNotificationUtils;
import ng.gov.von.util.VONLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JSONExtractors {

    /*
    * News Items
    *
    * Setup News Items Data
    * */
    public static ArrayList<NewsItem> toNewsItems(JSONArray jsonArray, int newsCategory) throws JSONException {

        ArrayList<NewsItem> newsItems = new ArrayList<>();

        // getJSONObject throws JSONException for any array element that is not an object; that
        // exception leaves the method, so the caller gets no partial list.
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject postItem = jsonArray.getJSONObject(i);

            NewsItem newsItem = new NewsItem();

            newsItem.setNewsID(postItem.optInt("id"));
            // The rendered title is HTML, so Html.fromHtml turns it into plain text with entities
            // decoded.
            newsItem.setTitle(Html.fromHtml(postItem.optJSONObject("title").optString("rendered")).toString());
            // The cut is made on the raw HTML before tags are stripped. For example, 350
            // characters of content are cut to the first 200, and the text left after tag removal
            // is usually shorter than that.
            newsItem.setNewsSummary(Html.fromHtml(postItem.optJSONObject("content").optString("rendered").length() > 200 ? postItem.optJSONObject("content").optString("rendered").substring(0, 200) : postItem.optJSONObject("content").optString("rendered")).toString());
            newsItem.setContent(postItem.optJSONObject("content").optString("rendered"));
            // A post with no status key counts as "publish", so it passes the filter below.
            newsItem.setStatus(postItem.optString("status", "publish"));
            newsItem.setDate(postItem.optString("date"));
            newsItem.setNewsURL(postItem.optString("link"));
            // optJSONObject and optJSONArray return null when a key is absent, so a post without
            // embedded media throws NullPointerException somewhere in this chain; the catch then
            // sets the same default image.
            try {
                newsItem.setFeaturedImageWP(postItem.optJSONObject("_embedded").optJSONArray("wp:featuredmedia").optJSONObject(0).optString("source_url", "http://i2.wp.com/radio.example/wp-content/uploads/2016/09/Change-Begins-With-Me.jpg?w=640"));
            } catch (Exception e) {
                newsItem.setFeaturedImageWP("http://i2.wp.com/radio.example/wp-content/uploads/2016/09/Change-Begins-With-Me.jpg?w=640");
            }
            newsItem.setFavourite(1);
            newsItem.setCategory(newsCategory);
            // Items with any other status are built but not added to the list.
            if (newsItem.getStatus().equalsIgnoreCase("publish")) {
                newsItems.add(newsItem);
            }
        }

        return newsItems;
    }

    /*
    * News Item
    *
    * Setup News Item Data
    * */
    public static NewsItem toNewsItem(JSONObject postItem, int newsCategory) throws JSONException {

        // Builds an item the same way toNewsItems does for each array element, but for a single
        // object.
        NewsItem newsItem = new NewsItem();
        newsItem.setNewsID(postItem.optInt("id"));
        newsItem.setTitle(Html.fromHtml(postItem.optJSONObject("title").optString("rendered")).toString());
        newsItem.setNewsSummary(Html.fromHtml(postItem.optJSONObject("content").optString("rendered").length() > 200 ? postItem.optJSONObject("content").optString("rendered").substring(0, 200) : postItem.optJSONObject("content").optString("rendered")).toString());
        newsItem.setContent(postItem.optJSONObject("content").optString("rendered"));
        newsItem.setStatus(postItem.optString("status", "publish"));
        newsItem.setDate(postItem.optString("date"));
        newsItem.setNewsURL(postItem.optString("link"));
        try {
            newsItem.setFeaturedImageWP(postItem.optJSONObject("_embedded").optJSONArray("wp:featuredmedia").optJSONObject(0).optString("source_url", "http://i2.wp.com/radio.example/wp-content/uploads/2016/09/Change-Begins-With-Me.jpg?w=640"));
        } catch (Exception e) {
            newsItem.setFeaturedImageWP("http://i2.wp.com/radio.example/wp-content/uploads/2016/09/Change-Begins-With-Me.jpg?w=640");
        }
        newsItem.setFavourite(1);
        newsItem.setCategory(newsCategory);

        if (newsItem.getStatus().equalsIgnoreCase("publish")) {
            return newsItem;
        }

        // Returned for any non-publish status, so callers must check the result for null.
        return null;
    }

    /*
    * English News Items
    *
    * Setup News Items Data
    * */
    public static ArrayList<NewsItem> toEnglishNewsItems(JSONArray jsonArray, int newsCategory) throws JSONException {

        ArrayList<NewsItem> newsItems = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject postItem = jsonArray.getJSONObject(i);

            NewsItem newsItem = new NewsItem();

            // This feed uses other keys: an upper-case "ID", plain-string "title" and "content"
            // with no nested "rendered" object, and the image under featured_image.guid.
            newsItem.setNewsID(postItem.optInt("ID"));
            newsItem.setTitle(Html.fromHtml(postItem.optString("title")).toString());
            newsItem.setNewsSummary(Html.fromHtml(postItem.optString("content").length() > 200 ? postItem.optString("content").substring(0, 200) : postItem.optString("content")).toString());
            newsItem.setContent(postItem.optString("content"));
            newsItem.setStatus(postItem.optString("status", "publish"));
            newsItem.setDate(postItem.optString("date"));
            newsItem.setNewsURL(postItem.optString("link"));
            try {
                newsItem.setFeaturedImageWP(postItem.optJSONObject("featured_image").optString("guid", "http://i2.wp.com/radio.example/wp-content/uploads/2016/09/Change-Begins-With-Me.jpg?w=640"));
            } catch (Exception e) {
                newsItem.setFeaturedImageWP("http://i2.wp.com/radio.example/wp-content/uploads/2016/09/Change-Begins-With-Me.jpg?w=640");
            }
            newsItem.setFavourite(1);
            newsItem.setCategory(newsCategory);

            // Besides the status check, the two listed IDs are always left out of the result.
            if (newsItem.getStatus().equalsIgnoreCase("publish") && newsItem.getNewsID() != 22708 && newsItem.getNewsID() != 5501) {
                newsItems.add(newsItem);
            }
        }

        return newsItems;
    }

    /*
    * Weather
    *
    * A Representation of Weather Item
    * */
    public static Weather toWeather(JSONObject weatherItem) {

        Weather weather = new Weather();
        // A missing latitude or longitude becomes 0.0, and a missing timezone takes the fixed
        // default zone.
        weather.setLatitude(weatherItem.optDouble("latitude", 0.0));
        weather.setLongitude(weatherItem.optDouble("longitude", 0.0));
        weather.setTimezone(weatherItem.optString("timezone", "Africa/Lagos"));
        // optDouble with no fallback returns NaN when "currently" has no temperature.
        weather.setTemperature(weatherItem.optJSONObject("currently").optDouble("temperature"));
        weather.setSummary(weatherItem.optJSONObject("currently").optString("summary"));

        return weather;

    }

    /*
    * Push Notifications
    *
    * A Representation of Push Notification
    * */
    public static PushNotification toPushNotification(String json) throws JSONException {
        // Valid JSON is mapped field by field with defaults: id -1, title "Untitled", a fixed URL
        // and type 1.
        if (PushNotificationUtils.isJSONValid(json)) {
            JSONObject stringJSON = new JSONObject(json);
            PushNotification pushNotification = new PushNotification();
            pushNotification.setId(stringJSON.optInt("id", -1));
            pushNotification.setNewsTitle(stringJSON.optString("title", "Untitled"));
            pushNotification.setNewsURL(stringJSON.optString("url", "https://radio.example"));
            pushNotification.setNotificationType(stringJSON.optInt("type", 1));
            return pushNotification;
        } else {
            // A string that isJSONValid rejects is passed whole to the three-argument constructor
            // along with two values of 1.
            return new PushNotification(1, 1, json);
        }
    }

    /*
    * Videocasts
    *
    * Parse Videocast Items From HTML
    * */
    public static ArrayList<VideocastItem> toVideocasts(String html) {

        VONLog.debug("Videocast HTML\n" + html);

        ArrayList<VideocastItem> videocasts = new ArrayList<>();

        try {
            final Document document = Jsoup.parse(html);

            VONLog.debug("Videocast document\n" + document.toString());

            // Each matching list item becomes one VideocastItem; a page with no matches gives an
            // empty list, not null.
            Elements elements = document.select("li.media-swap-wrap");

            VONLog.debug("Video Elements\n" + elements.html());

            for (final Element element : elements) {

                VideocastItem videocastItem = new VideocastItem();

                String videoTitle = element.getElementsByTag("a").first().attr("title");
                // attr returns an empty string when the attribute is missing, so the parseInt
                // below then throws.
                String videoID = element.getElementsByTag("a").first().attr("data-content-id");
                String videoDuration = element.select("div.video-length").text();
                String videoImage = element.getElementsByTag("a").first().select("img").attr("src");

                // A non-numeric ID throws NumberFormatException, which the outer catch handles, so
                // the whole call returns null instead of the items parsed so far.
                videocastItem.setVideocastID(Integer.parseInt(videoID));
                videocastItem.setVideocastTitle(videoTitle);
                videocastItem.setVideocastDuration(videoDuration);
                videocastItem.setVideocastImageWP(videoImage);

                videocasts.add(videocastItem);

                VONLog.debug(videocastItem.toString());

            }

            return videocasts;

        } catch (Exception e) {
            VONLog.error("Failed to fetch videocast");
            // null means parsing failed, as opposed to the empty list returned when nothing
            // matched.
            return null;
        }
    }

}
