/*
 * Converts an EPGMediaHistory response into app-side lists. Commercials and house promos become
 * MediaDetail objects, while people facets are kept as given. A list that is absent from the
 * response stays null here, so callers must check for null, not just for emptiness.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.EPGMediaDetail;
import co.ralderia.sensy.api.data.EPGMediaHistory;

import java.util.ArrayList;

public class MediaHistory {
    public ArrayList<MediaDetail> commercials;
    public ArrayList<MediaDetail> house_promos;
    public ArrayList<Facet> people;

    public MediaHistory(EPGMediaHistory epgMediaHistory) {
        if (epgMediaHistory.commercials != null) {
            commercials = new ArrayList<>();
            for (EPGMediaDetail epgMediaDetail : epgMediaHistory.commercials) {
                commercials.add(new MediaDetail(epgMediaDetail));
            }
        }

        if (epgMediaHistory.house_promos != null) {
            house_promos = new ArrayList<>();
            for (EPGMediaDetail epgMediaDetail : epgMediaHistory.house_promos) {
                house_promos.add(new MediaDetail(epgMediaDetail));
            }
        }

        // This is the response's own list reference, and it is null when the response has none.
        people = epgMediaHistory.people;
    }
}
