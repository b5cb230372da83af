/*
 * Bundles an EPG query with its matching channels, episodes, shows, facets and names, plus a query
 * facet and its favourite flag.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.Query;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPG {
    public Query query;
    /**
     * Lists start empty, so an absent key yields an empty list rather than null when Gson builds
     * the object through its no-arg constructor.
     */
    public List<EPGChannel> channels = new ArrayList<>();
    public List<EPGEpisode> episodes = new ArrayList<>();
    public List<EPGShow> shows = new ArrayList<>();
    public List<Facet> facets = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    @SerializedName("query_facet")
    public Facet queryFacet;
    @SerializedName("query_facet_is_favourite")
    public boolean queryFacetIsFav;
}
