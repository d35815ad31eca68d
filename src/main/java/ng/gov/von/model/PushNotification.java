package ng.gov.von.model;

/**
 * A push message's payload: the story id, its title and link, and the type that says what the app
 * does with it.
 */
public class PushNotification {
    private int id;
    private int notificationType;
    private String newsTitle;
    private String newsURL;

    public PushNotification() {}

    public PushNotification(int id, int notificationType, String newsTitle) {
        this.id = id;
        this.notificationType = notificationType;
        this.newsTitle = newsTitle;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getNewsTitle() { return newsTitle; }
    public void setNewsTitle(String newsTitle) { this.newsTitle = newsTitle; }
    public void setNewsURL(String newsURL) { this.newsURL = newsURL; }
    public int getNotificationType() { return notificationType; }
    public void setNotificationType(int notificationType) { this.notificationType = notificationType; }
}
