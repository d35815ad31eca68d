package ng.gov.von.model;

/**
 * The fields are boxed Integers and stay null until set, so unboxing an unset id, videocastID or
 * view count throws. Each HTML parser fills only some fields, and neither of them sets the URL.
 */
public class VideocastItem {
    private Integer id;
    private Integer videocastID;
    private String videocastTitle;
    private String videocastImageWP;
    private String videocastDuration;
    private String videocastURL;
    private String videocastCreatedAt;
    private Integer videocastViews;

    public VideocastItem() {

    }

    /**
     * This constructor leaves videocastCreatedAt and videocastViews null.
     */
    public VideocastItem(Integer id, Integer videocastID, String videocastTitle, String videocastImageWP, String videocastDuration, String videocastURL){
        this.id = id;
        this.videocastID = videocastID;
        this.videocastTitle = videocastTitle;
        this.videocastImageWP = videocastImageWP;
        this.videocastDuration = videocastDuration;
        this.videocastURL = videocastURL;
    }

    /*
    * Video ID
    *
    * Get ID of Video
    * */
    public Integer getId() {
        return this.id;
    }

    /*
    * Video ID
    *
    * Set ID of Video
    * */
    public void setId(Integer id) {
        this.id = id;
    }

    /*
    * Video ID
    *
    * Get ID of Video
    * */
    public Integer getVideocastID() {
        return this.videocastID;
    }

    /*
    * Video ID
    *
    * Set ID of Video
    * */
    public void setVideocastID(Integer videocastID) {
        this.videocastID = videocastID;
    }

    /*
    * Video Title
    *
    * Get Video Title
    * */
    public String getVideocastTitle() {
        return this.videocastTitle;
    }

    /*
    * Video Title
    *
    * Set Video Title
    * */
    public void setVideocastTitle(String videocastTitle) {
        this.videocastTitle = videocastTitle;
    }

    /*
    * Video Image
    *
    * Get Video Image URL
    * */
    public String getVideocastImageWP() {
        return this.videocastImageWP;
    }

    /*
    * Video Image
    *
    * Set Video Image URL
    * */
    public void setVideocastImageWP(String videocastImageWP) {
        this.videocastImageWP = videocastImageWP;
    }

    /*
    * Video Duration
    *
    * Get Video Duration
    * */
    public String getVideocastDuration() {
        return this.videocastDuration;
    }

    /*
    * Video Duration
    *
    * Set Video Duration
    * */
    public void setVideocastDuration(String videocastDuration) {
        this.videocastDuration = videocastDuration;
    }

    /*
    * Video URL
    *
    * Get Video URL
    * */
    public String getVideocastURL() {
        return this.videocastURL;
    }

    /*
    * Video URL
    *
    * Set Video URL
    * */
    public void setVideocastURL(String videocastURL) {
        this.videocastURL = videocastURL;
    }

    /*
    * Formatted String
    * */
    @Override
    public String toString() {
        // Leaves out videocastCreatedAt and videocastViews, so the parsers' debug lines do not
        // show them.
        return "VideocastItem{" +
                "id=" + id +
                ", videocastID=" + videocastID +
                ", videocastTitle='" + videocastTitle + '\'' +
                ", videocastImageWP='" + videocastImageWP + '\'' +
                ", videocastDuration='" + videocastDuration + '\'' +
                ", videocastURL='" + videocastURL + '\'' +
                '}';
    }

    public String getVideocastCreatedAt() {
        return videocastCreatedAt;
    }

    public void setVideocastCreatedAt(String videocastCreatedAt) {
        this.videocastCreatedAt = videocastCreatedAt;
    }

    /**
     * Null unless set. NewsManager's fetch always sets it and falls back to 0 when the count
     * cannot be parsed.
     */
    public Integer getVideocastViews() {
        return videocastViews;
    }

    public void setVideocastViews(Integer videocastViews) {
        this.videocastViews = videocastViews;
    }
}
