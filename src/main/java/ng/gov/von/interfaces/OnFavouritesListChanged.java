/*
 * Single-method callback reporting, as a boolean, whether the favourites list changed.
 */
package ng.gov.von.interfaces;

public interface OnFavouritesListChanged {
    void setOnFavouritesListChanged(boolean isFavouritesListChanged);
}
