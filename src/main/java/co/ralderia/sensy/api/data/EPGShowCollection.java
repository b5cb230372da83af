/*
 * Groups shows under a category and its verbose label; the list starts empty.
 */
package co.ralderia.sensy.api.data;

import java.util.ArrayList;
import java.util.List;

public class EPGShowCollection {
    public String category;
    public String category_verbose;
    public List<EPGShow> shows = new ArrayList<>();
}
