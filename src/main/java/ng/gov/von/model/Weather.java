package ng.gov.von.model;

/**
 * The current weather as the forecast feed gives it.
 */
public class Weather {
    private int id;
    private double latitude;
    private double longitude;
    private String timezone;
    private double temperature;
    private String summary;

    public Weather() {}

    public int getId() { return id; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public double getTemperature() { return temperature; }
    public void setTemperature(double temperature) { this.temperature = temperature; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
}
