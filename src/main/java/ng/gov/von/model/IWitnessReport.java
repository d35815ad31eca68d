package ng.gov.von.model;

import java.io.Serializable;

/**
 * An eyewitness report as the form sends it. The vid (the time it was made) and the date name its
 * place in the database; the getters are what the database stores.
 */
public class IWitnessReport implements Serializable {
    private long vid;
    private String name;
    private String message;
    private String phone;
    private String date;

    public IWitnessReport() {}

    public long getVid() { return vid; }
    public void setVid(long vid) { this.vid = vid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
