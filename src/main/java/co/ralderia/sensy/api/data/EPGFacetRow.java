package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Facet;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of facets. facets starts as an empty list.
 */
public class EPGFacetRow {
    public String title;
    public List<Facet> facets = new ArrayList<>();
}
