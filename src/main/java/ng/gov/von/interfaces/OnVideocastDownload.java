/*
 * Callback contract for a videocast download that reports integer progress, completion with a
 * VideocastItem list, or failure.
 */
package ng.gov.von.interfaces;

import java.util.ArrayList;

import ng.gov.von.model.VideocastItem;

public interface OnVideocastDownload {
    void setOnProgressUpdate(int progress);
    void setOnVideocastDownloadCompleted(ArrayList<VideocastItem> videocastItems);
    void setOnVideocastDownloadFailed();
}
