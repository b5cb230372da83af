/*
 * Wraps a list of top facet groups in its result field.
 */
package co.ralderia.sensy.api.data;

import java.util.List;

public class EPGTopFacetsResult {
    public List<EPGTopFacets> result;
}
