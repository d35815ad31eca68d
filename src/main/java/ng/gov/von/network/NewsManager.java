/*
 * Downloads one page of a videocast listing in the background and reports the parsed items,
 * progress and failure to a listener supplied by the caller. fetchVideoCast builds the page URL
 * and starts a new VideocastFetcher, which fetches and scrapes the page with Jsoup on a worker
 * thread, publishes a percentage after each item and hands the list back on the main thread. A
 * null result means failure, and each listener call is skipped when no listener was given.
 */
package ng.gov.von.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import ng.gov.von.interfaces.OnJSONNewsDownload;
import ng.gov.von.interfaces.OnVideocastDownload;
import ng.gov.von.model.VideocastItem;
import ng.gov.von.util.VONLog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsManager {

    OnJSONNewsDownload onJSONNewsDownload;

    public NewsManager() {

    }

    /*
    * Fetch Videocast
    *
    * Fetch Videocast Items
    * */
    public void fetchVideoCast(String videocastURL, OnVideocastDownload onVideocastDownload, int page) {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        VideocastFetcher videocastFetcher = new VideocastFetcher(onVideocastDownload);
        // The page number is appended as text; for example, a base ending in "page=" with page 3
        // gives "page=3".
        videocastFetcher.execute(videocastURL + page);
    }

    /*
    * VideocastFetcher Async Task
    *
    * Download Videocast
    * */
    private class VideocastFetcher extends AsyncTask<String, Integer, ArrayList<VideocastItem>> {

        OnVideocastDownload onVideocastDownload;

        VideocastFetcher(OnVideocastDownload onVideocastDownload) {
            this.onVideocastDownload = onVideocastDownload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideocastItem> doInBackground(String... urls) {

            ArrayList<VideocastItem> videocasts = new ArrayList<>();

            try {
                // The 50 second timeout is in milliseconds. Because HTTP errors are ignored, an
                // error page is parsed as usual; it usually has no matching anchors, so it yields
                // an empty list that is reported as completed, not as failed.
                final Document document = Jsoup.connect(urls[0]).timeout(50000)
                        .ignoreContentType(true)
                        .ignoreHttpErrors(true)
                        .followRedirects(true).get();

                VONLog.debug("Videocast document\n" + document.toString());

                Elements elements = document.select("a.video");

                VONLog.debug("Video Elements\n" + elements.html());

                int total = elements.size();
                int index = 0;

                for (final Element element : elements) {

                    // After cancellation the remaining elements are skipped, and AsyncTask then
                    // calls onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        continue;
                    }

                    VideocastItem videocastItem = new VideocastItem();

                    String videoTitle = element.getElementsByTag("a").first().attr("title");
                    String videoID = element.getElementsByTag("a").first().attr("data-id");
                    String videoImage = element.getElementsByTag("a").first().select("img").attr("src");
                    String videoCreatedAt = element.getElementsByTag("span").first().text();
                    try {
                        // The views come from the abbr inside the element after the first span;
                        // missing or non-numeric text makes parseInt throw, and the count falls
                        // back to 0 without dropping the item.
                        String videoTotalViews = element.getElementsByTag("span").next().first().select("abbr").text();
                        videocastItem.setVideocastViews(Integer.parseInt(videoTotalViews));
                    } catch (Exception e) {
                        e.printStackTrace();
                        videocastItem.setVideocastViews(0);
                    }

                    videocastItem.setVideocastCreatedAt(videoCreatedAt);
                    // A missing or non-numeric data-id throws here, and the outer catch turns the
                    // whole page into a null result.
                    videocastItem.setVideocastID(Integer.parseInt(videoID));
                    videocastItem.setVideocastTitle(videoTitle);
                    videocastItem.setVideocastImageWP(videoImage);

                    videocasts.add(videocastItem);

                    index++;
                    // Percent done, truncated to an int: with 4 anchors, the second item gives (2
                    // / 4.0) * 100 = 50, and with 3 anchors the first gives 33.
                    publishProgress((int) ((index / (double) total) * 100));

                    VONLog.debug(videocastItem.toString());

                }

                return videocasts;

            } catch (Exception e) {
                VONLog.error("Failed to fetch videocast");
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<VideocastItem> result) {

            // Runs on the main thread. Any null result, whether from an exception or anything
            // else, goes to the failure callback, and an empty list still counts as completed.
            if (result != null) {
                if (onVideocastDownload != null) {
                    onVideocastDownload.setOnVideocastDownloadCompleted(result);
                }
            } else {
                if (onVideocastDownload != null) {
                    onVideocastDownload.setOnVideocastDownloadFailed();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Forwards only the single value that each publishProgress call passes.
            if (onVideocastDownload != null) {
                onVideocastDownload.setOnProgressUpdate(values[0]);
            }
        }

    }
}
