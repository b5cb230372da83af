/*
 * Event carrying a show id and whether that show is now marked favourite.
 */
package co.ralderia.sensy.events;

public class FavoritesChangedEvent {

    public int showId;
    public boolean isFavourite;

    public FavoritesChangedEvent(int showId, boolean isFavourite) {
        this.showId = showId;
        this.isFavourite = isFavourite;
    }
}
