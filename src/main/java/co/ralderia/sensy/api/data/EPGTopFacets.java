package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Facet, channel and show collections for one language. All three lists start empty.
 */
public class EPGTopFacets {
    public String language;
    public List<EPGFacetCollection> collections = new ArrayList<>();
    @c_2(a="channel_collections")
    public List<EPGChannelCollection> channelCollections = new ArrayList<>();
    @c_2(a="show_collections")
    public List<EPGShowCollection> showCollections = new ArrayList<>();
}
