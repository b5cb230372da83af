/*
 * Copies a show's id, image list and clip from its EPG form; the images list reference is shared
 * with the source.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.EPGShowMedia;

import java.util.List;

public class ShowMedia {
    public int showId;
    public List<String> images;
    public String showClip;

    ShowMedia(EPGShowMedia media) {
        this.showId = media.showId;
        this.images = media.images;
        this.showClip = media.showClip;
    }
}
