/*
 * Groups facets under a category and its verbose label; the facets list starts empty.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Facet;

import java.util.ArrayList;
import java.util.List;

public class EPGFacetCollection {
    public String category;
    public String category_verbose;
    public List<Facet> facets = new ArrayList<>();
}
