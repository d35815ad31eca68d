/*
 * Callback with no arguments that signals a volume change without passing any new level.
 */
package ng.gov.von.interfaces;

public interface OnVolumeChange {
    void setOnVolumeChange();
}
