/*
 * Single-method callback reporting, as a boolean, whether a news page was updated.
 */
package ng.gov.von.interfaces;

public interface OnNewsPageUpdated {
    void setOnNewsPageUpdated(boolean isUpdated);
}
