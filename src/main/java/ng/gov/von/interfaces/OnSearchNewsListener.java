/*
 * Single-method callback that passes a search term string to its implementer.
 */
package ng.gov.von.interfaces;

public interface OnSearchNewsListener {
    void onSearchNewsListener(String term);
}
