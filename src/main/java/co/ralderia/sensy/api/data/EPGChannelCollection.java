/*
 * Groups channels under a category and its category_verbose text; the list starts empty.
 */
package co.ralderia.sensy.api.data;

import java.util.ArrayList;
import java.util.List;

public class EPGChannelCollection {
    public String category;
    public String category_verbose;
    public List<EPGChannel> channels = new ArrayList<>();
}
