package ng.gov.von.model;

/**
 * One news post, as parsed from the site and as stored in the news tables. Favourite is 0 for a
 * favourite and 1 otherwise; category is the page index the post was stored under.
 */
public class NewsItem {
    private int id;
    private Integer newsID;
    private String title;
    private String featuredImageWP;
    private String featuredImageLocal;
    private String date;
    private String newsURL;
    private String newsSummary;
    private String content;
    private String status;
    private int views;
    private int category;
    private int favourite = 1;

    public NewsItem() {}

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public Integer getNewsID() { return newsID; }
    public void setNewsID(Integer newsID) { this.newsID = newsID; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getFeaturedImageWP() { return featuredImageWP; }
    public void setFeaturedImageWP(String featuredImageWP) { this.featuredImageWP = featuredImageWP; }

    public String getFeaturedImageLocal() { return featuredImageLocal; }
    public void setFeaturedImageLocal(String featuredImageLocal) { this.featuredImageLocal = featuredImageLocal; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getNewsURL() { return newsURL; }
    public void setNewsURL(String newsURL) { this.newsURL = newsURL; }

    public String getNewsSummary() { return newsSummary; }
    public void setNewsSummary(String newsSummary) { this.newsSummary = newsSummary; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public int getViews() { return views; }
    public void setViews(int views) { this.views = views; }

    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }

    public int getFavourite() { return favourite; }
    public void setFavourite(int favourite) { this.favourite = favourite; }
}
