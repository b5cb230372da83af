/*
 * A titled list of gallery items that starts empty.
 */
package co.ralderia.sensy.api.data;

import java.util.ArrayList;
import java.util.List;

public class EPGGallery {
    public String title;
    public List<EPGGalleryItem> items = new ArrayList<>();
}
