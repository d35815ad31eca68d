package ng.gov.von.model;

import java.io.Serializable;

/**
 * All fields are Strings or ints, so the whole object can go through Java serialization. Until
 * they are set, the ints read 0 and the path reads null.
 */
public class IWitnessMedia implements Serializable {
    private String mediaPath;
    private int mediaID;
    private int mediaStatus;
    private int mediaType;

    /*
    * IWitness Media
    *
    * Construct iWitness Media Object
    * */
    public IWitnessMedia() {}

    /*
    * Media Path
    *
    * Get Local Path Of Media
    * */
    public String getMediaPath() {
        return mediaPath;
    }

    /*
    * Media Path
    *
    * Set Local Path of Media
    * */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /*
    * Media ID
    *
    * Get ID of iWitness Story
    * */
    public int getMediaID() {
        return mediaID;
    }

    /*
    * Media ID
    *
    * Set ID of iWitness Story
    * */
    public void setMediaID(int mediaID) {
        this.mediaID = mediaID;
    }

    /*
    * Media Status
    *
    * Get iWitness Media Status
    * */
    public int getMediaStatus() {
        return mediaStatus;
    }

    /*
    * Media Status
    *
    * Set iWitness Media Status
    * */
    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /*
    * Media Type
    *
    * Get Media Type
    * */
    public int getMediaType() {
        return mediaType;
    }

    /*
    * Media Type
    *
    * Set Media Type
    * */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
