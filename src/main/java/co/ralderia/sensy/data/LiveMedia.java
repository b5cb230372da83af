/*
 * Converts a parsed live media object into a list of ShowMedia, one for each parsed show media
 * entry, in the same order.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.EPGLiveMedia;
import co.ralderia.sensy.api.data.EPGShowMedia;

import java.util.ArrayList;
import java.util.List;

public class LiveMedia {
    public List<ShowMedia> showImages = new ArrayList<ShowMedia>();

    public LiveMedia(EPGLiveMedia epgMedia) {
        // Replaces the field initializer's list before filling it.
        showImages = new ArrayList<>();
        for(EPGShowMedia media : epgMedia.showMedia)
            showImages.add(new ShowMedia(media));
    }


}
