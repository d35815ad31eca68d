/*
 * Callback contract for a news download that reports integer progress, success with a NewsItem
 * list, failure, and an update flag.
 */
package ng.gov.von.interfaces;

import java.util.ArrayList;

import ng.gov.von.model.NewsItem;

public interface OnJSONNewsDownload {
    void setOnJSONNewsDownloadProgress(int progress);
    void setOnJSONNewsDownloadSuccess(ArrayList<NewsItem> newsItemArrayList);
    /**
     * Failure passes no cause or partial results to the implementer.
     */
    void setOnJSONNewsDownloadFailure();
    void setOnJSONNewsDownloadUpdate(boolean isUpdate);
}
