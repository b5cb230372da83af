/*
 * Holds two facet lists, the results and the selected facets, both starting empty.
 */
package co.ralderia.sensy.data;

import java.util.ArrayList;
import java.util.List;

public class FacetList {
    public List<Facet> results = new ArrayList<Facet>();
    public List<Facet> selected = new ArrayList<Facet>();
}
