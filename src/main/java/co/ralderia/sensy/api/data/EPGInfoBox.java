/*
 * A description plus info box entries; entries stays null until set.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.InfoBoxEntry;

import java.util.List;

public class EPGInfoBox {
    public String description;
    public List<InfoBoxEntry> entries;
}
