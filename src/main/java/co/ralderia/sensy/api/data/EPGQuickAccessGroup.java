/*
 * A titled group of on-air items.
 */
package co.ralderia.sensy.api.data;

import java.util.List;

public class EPGQuickAccessGroup {
    public String title;
    public List<EPGOnAirItem> results;
}
